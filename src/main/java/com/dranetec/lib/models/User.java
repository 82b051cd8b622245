package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * The device's user as the server answers it: who it is, and where, doing what and in which health
 * it was last seen.
 */
public class User extends BaseUser {
    @SerializedName("location")
    private DraneTecLocation location;
    @SerializedName("activity")
    private Activity activity;
    @SerializedName("health")
    private Health health;

    /**
     * Null until the device sent a location.
     */
    public DraneTecLocation getLocation() {
        return location;
    }

    public Activity getActivity() {
        return activity;
    }

    public Health getHealth() {
        return health;
    }
}
