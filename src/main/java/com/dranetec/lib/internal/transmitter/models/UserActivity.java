/*
 * Records one detected user activity as a type, a confidence, a timestamp and optionally a
 * transition or an unknown reason. It converts Google Play services DetectedActivity and
 * ActivityTransition codes into ActivityType values and the strings "Enter", "Exit" or "Unknown".
 * getDetectedActivity() converts back the other way. Every constructor except the copy constructor
 * stamps recordedAt with the current time. equals and hashCode depend only on type.
 */
package com.dranetec.lib.internal.transmitter.models;

import android.text.format.DateUtils;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.UnknownActivityReason;

import java.io.Serializable;

public class UserActivity implements Serializable {
    public static final int ACTIVITY_HIGH_CONFIDENCE_THRESHOLD = 50;
    public static final int ACTIVITY_HIGH_CONFIDENCE_COUNT_THRESHOLD = 3;
    public static final int ACTIVITY_HISTORY_COUNT_THRESHOLD = 3;
    public static final double ACTIVITY_CONFIDENCE_WEIGHT_THRESHOLD = 0.4;
    /**
     * The threshold is two minutes, 2 * 60000 = 120000 milliseconds.
     */
    public static final long ACTIVITY_HISTORY_TIME_THRESHOLD = 2 * DateUtils.MINUTE_IN_MILLIS;

    @SerializedName("recorded_at")
    public String recordedAt;
    @SerializedName("type")
    public ActivityType type;
    @SerializedName("confidence")
    public int confidence;
    @SerializedName("unknown_reason")
    public UnknownActivityReason unknownReason;
    /**
     * This field has no annotation, so Gson uses the name "transition". It holds "Enter", "Exit"
     * or "Unknown" when built from an int code, whatever string the three-argument constructor
     * received, or otherwise null.
     */
    private String transition;


    /**
     * Starts as UNKNOWN with confidence 0.
     */
    public UserActivity() {
        this(ActivityType.UNKNOWN, 0);
    }

    public UserActivity(ActivityType type, int confidence) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public UserActivity(ActivityType type, int confidence, String transition) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.transition = transition;
    }

    /**
     * Any code that getActivityType does not list becomes UNKNOWN; for example,
     * DetectedActivity.TILTING gives UNKNOWN.
     */
    public UserActivity(int activityType, int confidence) {
        this(getActivityType(activityType), confidence);
    }

    public UserActivity(int activityType, int confidence, int transition) {
        this(getActivityType(activityType), confidence, getActivityTransition(transition));
    }

    /**
     * Sets unknownReason while leaving transition null.
     */
    public UserActivity(ActivityType type, int confidence, UnknownActivityReason unknownReason) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.unknownReason = unknownReason;
    }

    /**
     * Keeps the confidence as reported and maps the type code through getActivityType.
     */
    public UserActivity(DetectedActivity detectedActivity) {
        this(getActivityType(detectedActivity.getType()), detectedActivity.getConfidence());
    }

    /**
     * Copies type, confidence and the original timestamp, but not transition or unknownReason,
     * which stay null in the copy.
     */
    protected UserActivity(UserActivity userActivity) {
        this.type = userActivity.getType();
        this.confidence = userActivity.getConfidence();
        this.recordedAt = userActivity.getRecordedAt();
    }

    public ActivityType getType() {
        return type;
    }

    /**
     * This throws NullPointerException if setType(null) was called.
     */
    public String getActivityString() {
        return type.toString();
    }

    public int getConfidence() {
        return confidence;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public UserActivity setType(ActivityType type) {
        this.type = type;
        return this;
    }

    /**
     * For example, STOP has ordinal 3, which is STILL, so it maps back through getActivityType to
     * STOP. The confidence passes through unchanged.
     */
    public DetectedActivity getDetectedActivity() {
        // The first five types' ordinal() is their DetectedActivity type code; WALK and RUN are
        // declared after UNKNOWN, so they are named.
        int code = type == ActivityType.WALK ? DetectedActivity.WALKING
                : type == ActivityType.RUN ? DetectedActivity.RUNNING : type.ordinal();
        return new DetectedActivity(code, confidence);
    }

    public boolean isUnknown() {
        return ActivityType.UNKNOWN.equals(getType());
    }

    public String getTransition() {
        return transition;
    }

    /**
     * Returns false for a null or empty transition; the match is exact and case-sensitive against
     * the string that getActivityTransition produces.
     */
    public boolean isEnter() {
        return !HTTextUtils.isEmpty(transition) && transition.equals("Enter");
    }

    public boolean isExit() {
        return !HTTextUtils.isEmpty(transition) && transition.equals("Exit");
    }

    /**
     * The annotations set the JSON names, and toString returns the same strings. The declaration
     * order matters, because getDetectedActivity uses the ordinals of the first five constants as
     * type codes. Inserting or reordering constants before WALK would change those codes.
     */
    public enum ActivityType {
        @SerializedName("drive")
        DRIVE("drive"),
        @SerializedName("cycle")
        CYCLE("cycle"),
        @SerializedName("on_foot")
        ON_FOOT("on_foot"),
        @SerializedName("stop")
        STOP("stop"),
        @SerializedName("unknown")
        UNKNOWN("unknown"),
        @SerializedName("walk")
        WALK("walk"),
        @SerializedName("run")
        RUN("run");

        private String type;

        ActivityType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * ON_FOOT stays distinct from WALK and RUN. DetectedActivity.UNKNOWN and every unlisted code
     * fall to the default branch.
     */
    public static ActivityType getActivityType(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return ActivityType.DRIVE;
            case DetectedActivity.ON_BICYCLE:
                return ActivityType.CYCLE;
            case DetectedActivity.ON_FOOT:
                return ActivityType.ON_FOOT;
            case DetectedActivity.STILL:
                return ActivityType.STOP;
            case DetectedActivity.WALKING:
                return ActivityType.WALK;
            case DetectedActivity.RUNNING:
                return ActivityType.RUN;
            default:
                return ActivityType.UNKNOWN;
        }
    }

    /**
     * Unlisted codes give "Unknown", so both isEnter() and isExit() return false for them.
     */
    public static String getActivityTransition(int transition) {
        switch (transition) {
            case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                return "Enter";
            case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                return "Exit";
            default:
                return "Unknown";
        }
    }

    public UnknownActivityReason getUnknownReason() {
        return unknownReason;
    }

    public void setUnknownReason(UnknownActivityReason unknownReason) {
        this.unknownReason = unknownReason;
    }

    /**
     * This matches isUnknown(), except that it compares with == instead of equals; both return
     * false when type is null.
     */
    public boolean isUnknownActivity() {
        return getType() == ActivityType.UNKNOWN;
    }

    public boolean isStop() {
        return getType() == ActivityType.STOP;
    }

    public boolean isDrive() {
        return getType() == ActivityType.DRIVE;
    }

    public boolean isWalk(){
        return getType() == ActivityType.WALK;
    }

    /**
     * Only type is compared, so two activities with different confidence, timestamp or transition
     * are equal. The instanceof check lets subclass instances equal a UserActivity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserActivity)) return false;

        UserActivity that = (UserActivity) o;

        return type == that.type;

    }

    @Override
    public int hashCode() {
        // This hash uses only type, matching equals.
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        // The string leaves out transition and unknownReason.
        return "UserActivity{" +
                "type=" + type +
                ", confidence=" + confidence +
                ", recordedAt=" + recordedAt +
                '}';
    }
}
