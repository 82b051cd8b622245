/*
 * Holds one latitude, longitude and timestamp, as built by the time-aware polyline decoder, with
 * value equality so that equal points also hash alike.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * One point of a time-aware polyline: where the device was, and when.
 */
public class GPXLog implements Serializable {
    private final double latitude;
    private final double longitude;
    private final Date time;

    /**
     * Latitude and longitude are in degrees; time may be null, which equals and hashCode both
     * handle.
     */
    public GPXLog(double latitude, double longitude, Date time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * Builds a new LatLng on each call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Date getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GPXLog gpxLog = (GPXLog) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, the same as
        // the Double-based hashCode below, so objects that are equal always have the same hash.
        return Double.compare(gpxLog.latitude, latitude) == 0
                && Double.compare(gpxLog.longitude, longitude) == 0
                && (time != null ? time.equals(gpxLog.time) : gpxLog.time == null);
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(latitude).hashCode();
        result = 31 * result + Double.valueOf(longitude).hashCode();
        result = 31 * result + (time != null ? time.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GPXLog{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", time=" + time +
                '}';
    }
}
