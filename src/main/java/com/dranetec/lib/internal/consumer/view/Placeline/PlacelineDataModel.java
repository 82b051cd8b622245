package com.dranetec.lib.internal.consumer.view.Placeline;

import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A user's placeline for one day: the segments in time order and the day's activity summary.
 */
public class PlacelineDataModel implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("segments")
    private List<Segment> segments;
    @SerializedName("activity_summary")
    private PlacelineActivitySummaryModel activitySummaryModel;

    public String getName() {
        return name;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public PlacelineActivitySummaryModel getActivitySummaryModel() {
        return activitySummaryModel;
    }
}
