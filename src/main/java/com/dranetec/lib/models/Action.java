/*
 * Models a server-side action (trip, visit, task and similar types) that Gson fills from JSON
 * through the @SerializedName fields, together with its location, place, activity, health and
 * nested pending actions. The getters mostly expose fields as received, while helper methods
 * derive values for display: status checks compare against the STATUS and ARRIVAL_STATUS constants
 * case-insensitively, durations and distances are converted and rounded, and dates are formatted
 * into readable strings. Several deprecated fields act as fallbacks: arrival status falls back to
 * sub_status and ended_at falls back to completed_at. getArrivalStatus writes its fallback into
 * the arrivalStatus field, so later reads and toString show the substituted value.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Action implements Serializable {

    /**
     * Constants
     */
    // STATUS
    public static final String STATUS_CREATED = "created";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_AUTO_COMPLETED = "autocompleted";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_AUTO_CANCELED = "autocanceled";

    // TYPE
    public static final String TYPE_SOS = "sos";
    public static final String TYPE_VISIT = "visit";
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_STOPOVER = "stopover";
    public static final String TYPE_DROPOFF = "dropoff";
    public static final String TYPE_DELIVERY = "delivery";
    public static final String TYPE_PICKUP = "pickup";
    public static final String TYPE_MEETUP = "meetup";

    // Arrival Status
    public static final String ARRIVAL_STATUS_MOVING_AWAY = "moving_away";
    public static final String ARRIVAL_STATUS_LEAVING_NOW = "leaving_now";
    public static final String ARRIVAL_STATUS_USER_ON_THE_WAY = "on_the_way";
    public static final String ARRIVAL_STATUS_USER_ARRIVING = "arriving";
    public static final String ARRIVAL_STATUS_USER_ARRIVED = "arrived";


    /**
     * Gson Fields
     */
    @SerializedName("location")
    DraneTecLocation location;
    @SerializedName("place")
    Place mPlace;
    @SerializedName("activity")
    Activity activity;
    @SerializedName("health")
    Health health;
    @SerializedName("pending_actions")
    List<Action> mPendingActions;

    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("collection_id")
    private String collectionId;
    @SerializedName("type")
    private String type;
    @SerializedName("user")
    private BaseUser user;
    /**
     * Kept as a plain Object, so its runtime type depends on how Gson deserializes arbitrary JSON.
     */
    @SerializedName("metadata")
    private Object metadata;

    @SerializedName("id")
    private String id;
    @SerializedName("tracking_url")
    private String trackingURL;
    @SerializedName("completed_annotation")
    private String completedAnnotation;
    @SerializedName("is_autocomplete_at_expected_place")
    private boolean isAutoCompleteAtExpectedPlace;
    @SerializedName("is_autocomplete_at_creation")
    private boolean isAutoCompleteAtCreation;
    @SerializedName("status")
    private String status;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("expected_at")
    private Date expectedAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("completed_place")
    private Place completedPlace;
    @SerializedName("expected_place")
    private Place expectedPlace;

    @SerializedName("arrival_status")
    private String arrivalStatus;
    @SerializedName("eta")
    private Date eta;
    @SerializedName("eta_at_creation")
    private Date etaAtCreation;
    @SerializedName("duration")
    private Float duration;
    @SerializedName("distance")
    private Float distance;
    @SerializedName("shortest_distance")
    private Integer shortestDistance;
    @SerializedName("display")
    private ActionDisplay actionDisplay;
    /**
     * Primitive float, so a missing remaining_distance reads as 0 rather than null.
     */
    @SerializedName("remaining_distance")
    private float remainingDistance;
    @SerializedName("location_time_series")
    private String locationTimeSeries;
    @SerializedName("route")
    private String route;
    @SerializedName("expected_route")
    private String expectedRoute;
    @SerializedName("shortest_route")
    private String shortestRoute;

    @SerializedName("started_place")
    private Place startedPlace;

    @SerializedName("completed_at")
    private Date completedAT;

    @SerializedName("assigned_at")
    @Deprecated
    private Date assignedAT;

    @SerializedName("started_at")
    @Deprecated
    private Date startedAT;

    @SerializedName("ended_at")
    @Deprecated
    private Date endedAt;

    @SerializedName("initial_eta")
    @Deprecated
    private Date initialETA;

    @SerializedName("sub_status")
    @Deprecated
    private String subStatus;

    /**
     * Getters
     */
    public String getCollectionId() {
        return collectionId;
    }

    public String getType() {
        return type;
    }

    public BaseUser getUser() {
        return user;
    }

    public String getId() {
        return id;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public String getCompletedAnnotation() {
        return completedAnnotation;
    }

    public boolean isAutoCompleteAtExpectedPlace() {
        return isAutoCompleteAtExpectedPlace;
    }

    public boolean isAutoCompleteAtCreation() {
        return isAutoCompleteAtCreation;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Place getCompletedPlace() {
        return completedPlace;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public Date getCompletedAT() {
        return completedAT;
    }

    /**
     * Getting arrival Status-:
     * Order of preferences for getting arrival status:
     * 1. arrivalStatus: if it is not empty
     * 2. subStatus
     */
    public String getArrivalStatus() {
        // The sub_status fallback is stored into arrivalStatus, so later calls skip the check and
        // toString shows the substituted value.
        if (HTTextUtils.isEmpty(arrivalStatus)) {
            arrivalStatus = getSubStatus();
        }
        return arrivalStatus;
    }

    public Date getEta() {
        return eta;
    }

    public Date getEtaAtCreation() {
        return etaAtCreation;
    }

    /**
     * @return ActionDisplay object
     */
    public ActionDisplay getActionDisplay() {
        return actionDisplay;
    }

    public float getRemainingDistance() {
        return remainingDistance;
    }

    public String getLocationTimeSeries() {
        return locationTimeSeries;
    }

    public String getRoute() {
        return route;
    }

    public String getExpectedRoute() {
        return expectedRoute;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public Activity getActivity() {
        return activity;
    }

    public Health getHealth() {
        return health;
    }


    public Integer getShortestDistance() {
        return shortestDistance;
    }

    public Date getInitialETA() {
        return initialETA;
    }

    /**
     * @return Duration rounded to an int, 0 when unknown
     */
    public int getDuration() {
        // Math.round on a float rounds half up, e.g. 12.5 gives 13 and 12.4 gives 12.
        if (duration == null)
            return 0;
        return Math.round(duration);
    }

    /**
     * Use getCompletedAT
     */
    @Deprecated
    public Date getEndedAt() {
        // Falls back to completedAT when ended_at was not sent, so older and newer payloads give
        // the same answer.
        if (endedAt == null) {
            return completedAT;
        }
        return endedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getStartedAT() {
        return startedAT;
    }

    public Place getStartedPlace() {
        return startedPlace;
    }

    /**
     * Use this to get action.distance
     *
     * @return Distance in meters
     */
    public Integer getDistance() {
        if (distance == null)
            return 0;
        // Truncates toward zero, e.g. 1234.9 m gives 1234.
        return (int) distance.doubleValue();
    }

    @Deprecated
    public String getSubStatus() {
        return subStatus;
    }

    @Deprecated
    public Date getAssignedAT() {
        return assignedAT;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Date getExpectedAt() {
        return expectedAt;
    }

    public boolean isTrackable() {
        // A finished action counts as trackable regardless of connectivity, but health must still
        // be present; otherwise both the network and location must be available.
        return health != null && (hasFinished() || (health.isNetworkConnected() && health.isLocationAvailable()));
    }

    public boolean isConnected() {
        return health != null && health.isNetworkConnected();
    }

    public Object getMetadata() {
        return metadata;
    }

    /**
     * Four cases: with an ETA and URL both sentences appear, with only an ETA just the arrival
     * time, with only a URL just the link sentence, and with neither the result is null.
     */
    public String getShareMessage() {
        StringBuilder builder = new StringBuilder("");
        String actionETA = getEtaInHourAndMinute();
        String shareURL = getTrackingURL();
        if (actionETA != null) {
            builder.append("Will be there by ");
            builder.append(actionETA);
            builder.append(". ");
            if (shareURL != null) {
                builder.append("See my live location and share yours. ");
                builder.append(shareURL);
            }
            return builder.toString();
        } else if (shareURL != null) {
            builder.append("See my live location and share yours. ");
            builder.append(shareURL);
            return builder.toString();
        }
        return null;
    }

    private String getEtaInHourAndMinute() {

        String pattern = "MMM d, h:mm a";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern);
        String etaHourMinute;
        // A missing ETA yields null, which makes getShareMessage fall back to the link-only
        // message.
        if (eta == null)
            return null;
        String time = simpleDateFormat.format(eta);
        // Only the AM/PM marker is changed. Dots are removed so forms like "p.m." end up as "PM":
        // lowercase "p.m." becomes "P.M." and then "PM".
        String marker = new SimpleDateFormat("a").format(eta);
        // Every occurrence of the marker text in the formatted string is replaced, e.g. "Mar 3,
        // 4:05 p.m." becomes "Mar 3, 4:05 PM".
        etaHourMinute = time.replace(marker,
                marker.toLowerCase().replace("a", "A").replace("m", "M").replace("p", "P").replace(".", ""));
        return etaHourMinute;
    }

    /*
     * Helper Methods
     */
    public boolean isCreated() {
        // equalsIgnoreCase returns false for a null status, so an action without a status is
        // neither created, completed nor canceled.
        return STATUS_CREATED.equalsIgnoreCase(this.status);
    }

    public boolean isCompleted() {
        return STATUS_COMPLETED.equalsIgnoreCase(this.status) ||
                STATUS_AUTO_COMPLETED.equalsIgnoreCase(this.status);
    }

    public boolean isCanceled() {
        return STATUS_CANCELED.equalsIgnoreCase(this.status) ||
                STATUS_AUTO_CANCELED.equalsIgnoreCase(this.status);
    }

    public boolean isArriving() {
        // getArrivalStatus already applies the sub_status fallback, so the comparison below reads
        // the resolved field.
        if (HTTextUtils.isEmpty(getArrivalStatus())) {
            arrivalStatus = getSubStatus();
        }
        return ARRIVAL_STATUS_USER_ARRIVING.equalsIgnoreCase(this.arrivalStatus);
    }

    public boolean isArrived() {
        if (HTTextUtils.isEmpty(getArrivalStatus())) {
            arrivalStatus = getSubStatus();
        }
        return ARRIVAL_STATUS_USER_ARRIVED.equalsIgnoreCase(this.arrivalStatus);
    }

    public boolean hasFinished() {
        return this.isCompleted() || this.isCanceled();
    }

    public String getCreatedTimeInReadableString() {
        if (createdAt == null) {
            return null;
        }
        // Formats in the default locale and time zone, time first, e.g. "4:05 PM, Mar 3".
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a, MMM d");
        return dateFormat.format(createdAt);
    }

    public String getCompletedTimeInReadableString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a, MMM d");
        if (completedAT != null) {
            return dateFormat.format(completedAT);
        }
        return null;
    }

    public Integer getTotalDurationInMinutes() {
        if (createdAt != null && completedAT != null) {
            long currentSecond = completedAT.getTime();
            long createdSecond = createdAt.getTime();
            // Rounds up to whole minutes, e.g. 90000 ms gives 1.5 minutes and returns 2.
            long diffMinutes = (long) Math.ceil((currentSecond - createdSecond) / 1000F / 60F);
            return (int) diffMinutes;
        }
        return null;
    }

    /**
     * Uses the completion time when present, otherwise the current clock, so an open action's
     * value grows on each call; integer division truncates partial seconds.
     */
    public long getCurrentDurationInSeconds() {
        if (createdAt == null) {
            return 0;
        } else if (completedAT != null) {
            long currentSecond = completedAT.getTime();
            long createdSecond = createdAt.getTime();
            return (currentSecond - createdSecond) / 1000L;
        } else {
            Date now = Calendar.getInstance().getTime();
            long currentSecond = now.getTime();
            long createdSecond = createdAt.getTime();
            return (currentSecond - createdSecond) / 1000L;
        }
    }

    public Integer getDistanceInKm() {
        if (distance == null) {
            return null;
        }
        // Truncates to whole kilometres, e.g. 2500 m gives 2.
        return (int) (distance / 1000.0);
    }

    public Integer getDistanceInMiles() {
        if (distance == null) {
            return null;
        }
        // Converts metres to miles and truncates, e.g. 5000 m is about 3.107 miles and returns 3.
        return (int) (((double) distance * 0.000621371d * 10) / 10.0);
    }

    public String getDistanceUnit() {
        if (actionDisplay == null) {
            return null;
        } else if (!HTTextUtils.isEmpty(actionDisplay.getDistanceUnit())) {
            return actionDisplay.getDistanceUnit();
        }
        return null;
    }

    public List<Action> getPendingActions() {
        return mPendingActions;
    }

    public String getShortestRoute() {
        return shortestRoute;
    }

    public Place getPlace() {
        return mPlace;
    }

    @Override
    public String toString() {
        // Leaves out the deprecated fields and shows arrivalStatus as it currently stands,
        // including any substituted sub_status.
        return "Action{" +
                "location=" + location +
                ", place=" + mPlace +
                ", activity=" + activity +
                ", health=" + health +
                ", mPendingActions=" + mPendingActions +
                ", uniqueId='" + uniqueId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", type='" + type + '\'' +
                ", user=" + user +
                ", metadata=" + metadata +
                ", id='" + id + '\'' +
                ", trackingURL='" + trackingURL + '\'' +
                ", completedAnnotation='" + completedAnnotation + '\'' +
                ", isAutoCompleteAtExpectedPlace=" + isAutoCompleteAtExpectedPlace +
                ", isAutoCompleteAtCreation=" + isAutoCompleteAtCreation +
                ", status='" + status + '\'' +
                ", createdAt=" + createdAt +
                ", expectedAt=" + expectedAt +
                ", updatedAt=" + updatedAt +
                ", completedPlace=" + completedPlace +
                ", expectedPlace=" + expectedPlace +
                ", arrivalStatus='" + arrivalStatus + '\'' +
                ", eta=" + eta +
                ", etaAtCreation=" + etaAtCreation +
                ", duration=" + duration +
                ", distance=" + distance +
                ", shortestDistance=" + shortestDistance +
                ", actionDisplay=" + actionDisplay +
                ", remainingDistance=" + remainingDistance +
                ", locationTimeSeries='" + locationTimeSeries + '\'' +
                ", route='" + route + '\'' +
                ", expectedRoute='" + expectedRoute + '\'' +
                ", shortestRoute='" + shortestRoute + '\'' +
                ", startedPlace=" + startedPlace +
                ", completedAT=" + completedAT +
                '}';
    }
}
