package com.dranetec.lib.placeline.model;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.UnknownActivityReason;

/**
 * The rows of the placeline list.
 */
public class PlacelineItemModel {

    /**
     * A point in time where a trip starts or ends away from a stop.
     */
    public static class Circle extends BasePlacelineModel {
        private final String time;
        private final String placeName;

        public Circle(int index, String time, String placeName) {
            super(1, index);
            this.time = time;
            this.placeName = placeName;
        }

        public String getTime() {
            return time;
        }

        public String getPlaceName() {
            return placeName;
        }
    }

    /**
     * A trip in one activity, with its distance and duration as meta data.
     */
    public static class Line extends BasePlacelineModel {
        private final UserActivity.ActivityType activityType;
        private final String activityMetaData;

        public Line(int index, UserActivity.ActivityType activityType, String activityMetaData) {
            super(2, index);
            this.activityType = activityType;
            this.activityMetaData = activityMetaData;
        }

        public UserActivity.ActivityType getActivityType() {
            return activityType;
        }

        /**
         * The activity's name as the server writes it, e.g. "drive".
         */
        public String getActivityName() {
            return activityType.toString();
        }

        public String getActivityMetaData() {
            return activityMetaData;
        }
    }

    /**
     * A stop at a place, from its start to its end time.
     */
    public static class Ellipse extends BasePlacelineModel {
        private final String startTime;
        private final String endTime;
        private final String placeName;

        public Ellipse(int index, String startTime, String endTime, String placeName) {
            super(3, index);
            this.startTime = startTime;
            this.endTime = endTime;
            this.placeName = placeName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPlaceName() {
            return placeName;
        }
    }

    /**
     * A stretch with no known activity, and why.
     */
    public static class Error extends BasePlacelineModel {
        private final UnknownActivityReason unknownActivityReason;
        private final String errorMetaData;

        public Error(int index, UnknownActivityReason unknownActivityReason, String errorMetaData) {
            super(4, index);
            this.unknownActivityReason = unknownActivityReason;
            this.errorMetaData = errorMetaData;
        }

        public UnknownActivityReason getUnknownActivityReason() {
            return unknownActivityReason;
        }

        public String getErrorMetaData() {
            return errorMetaData;
        }
    }
}
