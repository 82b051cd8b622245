/*
 * Holds the collection settings for location and activity sampling as a Gson-mapped, Serializable
 * value object. Code outside the class gets instances from getDefault() or from deserialization,
 * because the constructor is private. Only the location frequency can be changed after
 * construction. equals and hashCode cover all three fields.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionControl implements Serializable {

    /**
     * The getDefault() values are 10 for location frequency, 30 for displacement and 5 for
     * activity frequency.
     */
    public static final Integer DEFAULT_LOCATION_FREQUENCY = 10;
    public static final Integer DEFAULT_LOCATION_DISPLACEMENT = 30;
    public static final Integer DEFAULT_ACTIVITY_FREQUENCY = 5;

    /**
     * Gson matches this key literally as one flat JSON name containing a dot, not as a nested
     * "location" object.
     */
    @SerializedName("location.collection_frequency")
    private Integer locationFrequency;
    @SerializedName("location.displacement")
    private Integer locationDisplacement;
    @SerializedName("activity.collection_frequency")
    private Integer activityFrequency;


    private CollectionControl(Integer locationFrequency, Integer locationDisplacement, Integer activityFrequency) {
        this.locationFrequency = locationFrequency;
        this.locationDisplacement = locationDisplacement;
        this.activityFrequency = activityFrequency;
    }

    public Integer getLocationFrequency() {
        return locationFrequency;
    }

    /**
     * This is the only setter, so locationDisplacement and activityFrequency keep their
     * constructed or deserialized values.
     */
    public void setLocationFrequency(Integer locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    @SuppressWarnings("WeakerAccess")
    public Integer getLocationDisplacement() {
        return locationDisplacement;
    }

    public Integer getActivityFrequency() {
        return activityFrequency;
    }

    /**
     * Each call builds a new instance, so a caller that changes its copy through
     * setLocationFrequency does not affect other callers.
     */
    public static CollectionControl getDefault() {
        return new CollectionControl(DEFAULT_LOCATION_FREQUENCY, DEFAULT_LOCATION_DISPLACEMENT, DEFAULT_ACTIVITY_FREQUENCY);
    }

    @Override
    public String toString() {
        return "CollectionControl{" +
                "locationFrequency=" + locationFrequency +
                ", locationDisplacement=" + locationDisplacement +
                ", activityFrequency=" + activityFrequency +
                '}';
    }

    /**
     * All three fields are compared null-safely, so two null values count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionControl collectionControl = (CollectionControl) o;

        if (locationFrequency != null ? !locationFrequency.equals(collectionControl.locationFrequency) : collectionControl.locationFrequency != null)
            return false;
        if (locationDisplacement != null ? !locationDisplacement.equals(collectionControl.locationDisplacement) : collectionControl.locationDisplacement != null)
            return false;
        return !(activityFrequency != null ? !activityFrequency.equals(collectionControl.activityFrequency) : collectionControl.activityFrequency != null);

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0 and each step multiplies by 31; for the defaults the result is
        // (10*31+30)*31+5 = 10545.
        int result = locationFrequency != null ? locationFrequency.hashCode() : 0;
        result = 31 * result + (locationDisplacement != null ? locationDisplacement.hashCode() : 0);
        result = 31 * result + (activityFrequency != null ? activityFrequency.hashCode() : 0);
        return result;
    }

}
