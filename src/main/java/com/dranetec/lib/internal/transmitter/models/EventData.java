/*
 * Groups small payload classes that Gson turns into JSON objects under the keys in their
 * annotations. The outer class has no members of its own, and each nested class sets its private
 * fields only through its constructors.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;

public class EventData {
    public static class PowerStateData {
        @SerializedName("state")
        private String state;
        @SerializedName("is_restart")
        private boolean isRestart;

        /**
         * true becomes the string "on" and false becomes "off".
         */
        public PowerStateData(boolean powerState, boolean isRestart) {
            this.state = powerState ? "on" : "off";
            this.isRestart = isRestart;
        }

        /**
         * Treats the state change as not being a restart.
         */
        public PowerStateData(boolean powerState) {
            this(powerState, false);
        }
    }

    public static class ActivityData {
        @SerializedName("activity_id")
        private String activityId;

        public ActivityData(String activityId) {
            this.activityId = activityId;
        }
    }

    public static class ActionData {
        @SerializedName("action_id")
        private String actionId;
        @SerializedName("unique_id")
        private String uniqueId;

        /**
         * uniqueId stays null here, and Gson leaves null fields out of its output by default, so
         * "unique_id" is then absent.
         */
        public ActionData(String actionId) {
            this.actionId = actionId;
        }

        public ActionData(String actionId, String uniqueId) {
            this(actionId);
            this.uniqueId = uniqueId;
        }
    }

    public static class StopData {
        @SerializedName("stop_id")
        private String stopId;

        public StopData(String stopId) {
            this.stopId = stopId;
        }
    }

    public static class MockTrackingData {
        @SerializedName("is_mock")
        private boolean isMock;

        public MockTrackingData(boolean isMockTracking) {
            this.isMock = isMockTracking;
        }
    }

}
