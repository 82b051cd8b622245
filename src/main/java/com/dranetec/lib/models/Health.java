package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Whether the server can hear the user's device: its network and its location.
 */
public class Health implements Serializable {
    @SerializedName("is_network_connected")
    private boolean networkConnected;
    @SerializedName("is_location_available")
    private boolean locationAvailable;

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }
}
