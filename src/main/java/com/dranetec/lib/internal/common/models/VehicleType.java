package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * How the user travels to a destination; the server's ETA depends on it.
 */
public enum VehicleType {
    @SerializedName("walk")
    WALK("walk"),
    @SerializedName("bicycle")
    BICYCLE("bicycle"),
    @SerializedName("motorcycle")
    MOTORCYCLE("motorcycle"),
    @SerializedName("car")
    CAR("car"),
    @SerializedName("truck")
    TRUCK("truck");

    private final String value;

    VehicleType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
