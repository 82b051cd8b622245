package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Why a stretch of time has no known activity.
 */
public enum UnknownActivityReason {
    @SerializedName("device_off")
    DEVICE_OFF,
    @SerializedName("sdk_inactive")
    SDK_INACTIVE,
    @SerializedName("location_disabled")
    LOCATION_DISABLED,
    @SerializedName("location_permission_denied")
    LOCATION_PERMISSION_DENIED,
    @SerializedName("activity_unknown")
    ACTIVITY_UNKNOWN
}
