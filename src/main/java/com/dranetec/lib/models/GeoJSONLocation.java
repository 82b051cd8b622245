/*
 * A GeoJSON point that stores longitude before latitude and converts to and from the Maps LatLng,
 * which takes latitude first. Equality and hashing compare the coordinate values, so two points
 * built from the same numbers are equal.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A GeoJSON point: coordinates are longitude first, then latitude.
 */
public class GeoJSONLocation implements Serializable {
    @SerializedName("type")
    private String type = "Point";
    @SerializedName("coordinates")
    private double[] coordinates;

    public GeoJSONLocation(double latitude, double longitude) {
        // Swapped into GeoJSON order: latitude 12.9 and longitude 77.6 are stored as [77.6, 12.9].
        this.coordinates = new double[]{longitude, latitude};
    }

    public GeoJSONLocation(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    /**
     * Null when the coordinates are missing.
     */
    public LatLng getLatLng() {
        // Guards against JSON that left coordinates out or gave a single number.
        if (coordinates == null || coordinates.length < 2) {
            return null;
        }
        // Swapped back, so [77.6, 12.9] gives LatLng(12.9, 77.6).
        return new LatLng(coordinates[1], coordinates[0]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeoJSONLocation that = (GeoJSONLocation) o;
        // Arrays.equals compares the doubles by value, not the array references; the values must
        // match exactly, with no tolerance.
        return (type != null ? type.equals(that.type) : that.type == null)
                && Arrays.equals(coordinates, that.coordinates);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Uses the same fields as equals, so points that are equal hash alike.
        result = 31 * result + Arrays.hashCode(coordinates);
        return result;
    }

    @Override
    public String toString() {
        return "GeoJSONLocation{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }
}
