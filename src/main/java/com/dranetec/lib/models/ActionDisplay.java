package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How an action's figures are to be shown.
 */
public class ActionDisplay implements Serializable {
    @SerializedName("distance_unit")
    private String distanceUnit;

    public String getDistanceUnit() {
        return distanceUnit;
    }
}
