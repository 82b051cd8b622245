/*
 * A part of a placeline, filled from JSON through its SerializedName fields. The type alone
 * decides the kind: STOP is a stop, null or UNKNOWN is unknown, and any other ActivityType is a
 * trip. Exactly one of isStop, isUnknown and isTrip is true for any type value.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.UnknownActivityReason;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One part of a day's placeline: a stop at a place, a trip in one activity, or a stretch with no
 * known activity and the reason for it.
 */
public class Segment implements Serializable {
    @SerializedName("type")
    private UserActivity.ActivityType type;
    @SerializedName("unknown_reason")
    private UnknownActivityReason unknownReason;
    @SerializedName("started_at")
    private Date startedAt;
    @SerializedName("ended_at")
    private Date endedAt;
    @SerializedName("place")
    private Place place;
    /**
     * Kept as the text received; this class does not decode it.
     */
    @SerializedName("location_time_series")
    private String locationTimeSeries;
    /**
     * Meters.
     */
    @SerializedName("distance")
    private double distance;
    /**
     * Seconds.
     */
    @SerializedName("duration")
    private double duration;

    public UserActivity.ActivityType getType() {
        return type;
    }

    public boolean isStop() {
        return type == UserActivity.ActivityType.STOP;
    }

    public boolean isUnknown() {
        // A missing type counts as unknown, so a segment without a type field is never a trip.
        return type == null || type == UserActivity.ActivityType.UNKNOWN;
    }

    /**
     * Every ActivityType other than STOP and UNKNOWN counts as a trip.
     */
    public boolean isTrip() {
        return !isStop() && !isUnknown();
    }

    public UnknownActivityReason getUnknownReason() {
        return unknownReason;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public Place getPlace() {
        return place;
    }

    public String getLocationTimeSeries() {
        return locationTimeSeries;
    }

    /**
     * 0 when the JSON has no distance, because the field is a primitive; the duration below
     * behaves the same way.
     */
    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }
}
