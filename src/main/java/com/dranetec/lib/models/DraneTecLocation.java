/*
 * Copies a platform Location into Gson-mapped fields for saving and sending. The coordinates are
 * held in a GeoJSONLocation, so getLatLng and isLocationNull both go through that object. A
 * missing point, or a coordinate array with fewer than two values, counts as no location.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A location fix as the SDK saves it and the server keeps it.
 */
public class DraneTecLocation implements Serializable {
    @SerializedName("geojson")
    private GeoJSONLocation geoJSONLocation;
    @SerializedName("accuracy")
    private float accuracy;
    @SerializedName("speed")
    private float speed;
    @SerializedName("bearing")
    private float bearing;
    @SerializedName("altitude")
    private double altitude;
    @SerializedName("provider")
    private String provider;
    @SerializedName("recorded_at")
    private String recordedAt;

    /**
     * An empty location: isLocationNull() is true.
     */
    public DraneTecLocation() {
    }

    /**
     * The fix's own time becomes recordedAt.
     */
    public DraneTecLocation(Location location) {
        this.geoJSONLocation = new GeoJSONLocation(location);
        // Location reports 0 for accuracy, speed and bearing when the fix has none, so 0 here can
        // mean that the value is absent.
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.altitude = location.getAltitude();
        this.provider = location.getProvider();
        // getTime is milliseconds since the epoch; the text format comes from DateTimeUtility.
        this.recordedAt = DateTimeUtility.getFormattedTime(new Date(location.getTime()));
    }

    public boolean isLocationNull() {
        // True for the no-argument constructor, and also when Gson filled geojson without usable
        // coordinates.
        return geoJSONLocation == null || geoJSONLocation.getLatLng() == null;
    }

    /**
     * Null when isLocationNull().
     */
    public LatLng getLatLng() {
        return isLocationNull() ? null : geoJSONLocation.getLatLng();
    }

    @Override
    public String toString() {
        // The coordinates print through GeoJSONLocation.toString, longitude first.
        return "DraneTecLocation{" +
                "geoJSONLocation=" + geoJSONLocation +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", altitude=" + altitude +
                ", provider='" + provider + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                '}';
    }
}
