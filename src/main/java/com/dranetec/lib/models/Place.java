/*
 * A mutable place that Gson maps from the name, address and location keys. Its setters also let
 * callers build one for a request, such as the expected place in ActionParams.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named place: where an action is expected, started or completed, or where a stop was.
 */
public class Place implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * May be null; callers must check it before calling getLatLng.
     */
    @SerializedName("location")
    private GeoJSONLocation location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoJSONLocation getLocation() {
        return location;
    }

    public void setLocation(GeoJSONLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Place{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", location=" + location +
                '}';
    }
}
