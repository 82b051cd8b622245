package com.dranetec.lib.models;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * The activity a user was last seen in, and since when.
 */
public class Activity implements Serializable {
    @SerializedName("type")
    private UserActivity.ActivityType type;
    @SerializedName("started_at")
    private Date startedAt;

    public UserActivity.ActivityType getType() {
        return type;
    }

    public Date getStartedAt() {
        return startedAt;
    }
}
