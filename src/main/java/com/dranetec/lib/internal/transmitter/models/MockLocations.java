/*
 * Holds a time-aware polyline string read from JSON and, once processed, the list of GPXLog points
 * decoded from it. The coordinates field stays unset until processTimeAwarePolyline() is called,
 * so callers must call it before reading the points.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;

import java.io.Serializable;
import java.util.List;

public class MockLocations implements Serializable {
    @SerializedName("time_aware_polyline")
    public String timeAwarePolyline;
    /**
     * This field has no annotation, so Gson maps it under the field name "coordinates".
     */
    public List<GPXLog> coordinates;

    /**
     * Replaces any earlier coordinates with a fresh decode of the current polyline, and returns
     * this so the call can be chained.
     */
    public MockLocations processTimeAwarePolyline() {
        coordinates = TimeAwarePolylineUtils.getDecodedPolyline(timeAwarePolyline);
        return this;
    }

    /**
     * Both fields are compared, so a processed and an unprocessed copy of the same polyline are
     * not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MockLocations that = (MockLocations) o;

        if (timeAwarePolyline != null ? !timeAwarePolyline.equals(that.timeAwarePolyline) : that.timeAwarePolyline != null)
            return false;
        return !(coordinates != null ? !coordinates.equals(that.coordinates) : that.coordinates != null);

    }

    @Override
    public int hashCode() {
        int result = timeAwarePolyline != null ? timeAwarePolyline.hashCode() : 0;
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads mLocationTimeSeries, but the value printed is timeAwarePolyline.
        return "MockLocations{" +
                "mLocationTimeSeries='" + timeAwarePolyline + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
