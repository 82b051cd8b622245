package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One figure (meters, seconds or steps, as the summary names it) for each activity of a day.
 */
public class ActivityDetails implements Serializable {
    @SerializedName("drive")
    private double drive;
    @SerializedName("walk")
    private double walk;
    @SerializedName("cycle")
    private double cycle;
    @SerializedName("run")
    private double run;
    @SerializedName("stop")
    private double stop;

    public double getDrive() {
        return drive;
    }

    public double getWalk() {
        return walk;
    }

    public double getStop() {
        return stop;
    }
}
