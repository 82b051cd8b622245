/*
 * Carries the transmission settings that Gson maps from JSON: batch duration, batch size,
 * preferred channel, ttl and a flush flag. getDefault() supplies the defaults through the private
 * constructor. getBatchSize() fills in a default lazily when the field is null. The other getters
 * return their fields unchanged, including null.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransmissionControl implements Serializable {
    private static final boolean DEFAULT_FLUSH = false;
    private static final String DEFAULT_PREFERRED_CHANNEL = "http";
    /**
     * This value is passed as batchDuration by getDefault(), despite the FREQUENCY name.
     */
    private static final Integer DEFAULT_BATCH_FREQUENCY = 300;
    private static final Integer DEFAULT_BATCH_SIZE = 50;
    private static final Integer DEFAULT_TTL = -1;
    @SerializedName("batch_duration")
    private Integer batchDuration;
    @SerializedName("batch_size")
    private Integer batchSize;
    @SerializedName("preferred_channel")
    private String preferredChannel;
    @SerializedName("ttl")
    private Integer ttl;
    /**
     * flush is a primitive, so it can never be null and reads false when no value was ever set,
     * which matches DEFAULT_FLUSH.
     */
    @SerializedName("flush")
    private boolean flush;


    /**
     * Private, so instances come from getDefault() or from deserialization.
     */
    private TransmissionControl(Integer batchDuration, Integer batchSize, String preferredChannel, Integer ttl, boolean flush) {
        this.batchDuration = batchDuration;
        this.batchSize = batchSize;
        this.preferredChannel = preferredChannel;
        this.ttl = ttl;
        this.flush = flush;
    }


    /**
     * Unlike getBatchSize(), this getter has no fallback and can return null.
     */
    public Integer getBatchDuration() {
        return batchDuration;
    }

    /**
     * A null batchSize is replaced with 50 and stored, so the first call mutates the object. After
     * that call, equals, hashCode and toString see 50 instead of null.
     */
    public Integer getBatchSize() {
        if (batchSize == null) {
            batchSize = DEFAULT_BATCH_SIZE;
        }
        return batchSize;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPreferredChannel() {
        return preferredChannel;
    }

    public Integer getTtl() {
        return ttl;
    }

    public boolean isFlush() {
        return flush;
    }

    public static TransmissionControl getDefault() {
        return new TransmissionControl(DEFAULT_BATCH_FREQUENCY, DEFAULT_BATCH_SIZE, DEFAULT_PREFERRED_CHANNEL, DEFAULT_TTL, DEFAULT_FLUSH);
    }

    @Override
    public String toString() {
        return "TransmissionControl{" +
                "batchDuration=" + batchDuration +
                ", batchSize=" + batchSize +
                ", preferredChannel='" + preferredChannel + '\'' +
                ", ttl=" + ttl +
                ", flush=" + flush +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransmissionControl that = (TransmissionControl) o;

        // The primitive flag is compared first, then each nullable field null-safely.
        if (flush != that.flush) return false;
        if (batchDuration != null ? !batchDuration.equals(that.batchDuration) : that.batchDuration != null)
            return false;
        if (batchSize != null ? !batchSize.equals(that.batchSize) : that.batchSize != null)
            return false;
        if (preferredChannel != null ? !preferredChannel.equals(that.preferredChannel) : that.preferredChannel != null)
            return false;
        return !(ttl != null ? !ttl.equals(that.ttl) : that.ttl != null);

    }

    @Override
    public int hashCode() {
        int result = batchDuration != null ? batchDuration.hashCode() : 0;
        result = 31 * result + (batchSize != null ? batchSize.hashCode() : 0);
        result = 31 * result + (preferredChannel != null ? preferredChannel.hashCode() : 0);
        result = 31 * result + (ttl != null ? ttl.hashCode() : 0);
        // flush adds 1 when true and 0 when false to the running 31-based hash.
        result = 31 * result + (flush ? 1 : 0);
        return result;
    }

}
