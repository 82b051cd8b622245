package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;

/**
 * One reading of a device sensor: which sensor, its values and when it was taken.
 */
public class SensorLog {
    @SerializedName("sensor_type")
    public int sensorType;
    @SerializedName("values")
    public float[] values;
    @SerializedName("recorded_at")
    public String recordedAt;

    public SensorLog(int sensorType, float[] values, String recordedAt) {
        this.sensorType = sensorType;
        this.values = values;
        this.recordedAt = recordedAt;
    }
}
