package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A day at a glance: distance in meters, duration in seconds and steps, each by activity.
 */
public class PlacelineActivitySummaryModel implements Serializable {
    @SerializedName("distance_by_activity")
    private ActivityDetails distanceByActivity;
    @SerializedName("duration_by_activity")
    private ActivityDetails durationByActivity;
    @SerializedName("steps_by_activity")
    private ActivityDetails stepsByActivity;

    public ActivityDetails getDistanceByActivity() {
        return distanceByActivity;
    }

    public ActivityDetails getDurationByActivity() {
        return durationByActivity;
    }

    public ActivityDetails getStepsByActivity() {
        return stepsByActivity;
    }
}
