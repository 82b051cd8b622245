/*
 * Fluent builder that gathers the optional inputs for an ActionParams: each setter stores one
 * value and returns the same builder so calls can be chained, and build passes everything to the
 * ActionParams constructor in a fixed positional order. Some setters convert their input: a Play
 * services Place becomes the SDK Place model, a Date becomes a formatted string, and an org.json
 * object becomes a Gson JsonObject.
 */
package com.dranetec.lib.models;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

import java.util.Date;

import org.json.JSONObject;

/**
 * Collects optional action parameters. Fields never set stay null and are passed on that way.
 */
public class ActionParamsBuilder {

    private String userId;
    private String expectedPlaceId;
    private Place expectedPlace;
    private String type;
    private String uniqueId;
    private String collectionId;
    private String expectedAt;
    private JsonObject metadata;
    private Integer autoCancelAfter;
    private JsonObject autocompleteRule;

    public ActionParamsBuilder() {
    }

    public ActionParamsBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ActionParamsBuilder setExpectedPlaceId(String expectedPlaceId) {
        this.expectedPlaceId = expectedPlaceId;
        return this;
    }

    /**
     * A place without coordinates is ignored and any previously set expectedPlace is kept;
     * otherwise name and address are copied as strings, or null when absent.
     */
    public ActionParamsBuilder setExpectedPlace(com.google.android.gms.location.places.Place place) {
        if (place.getLatLng() == null) {
            return this;
        }
        Place expectedPlace = new Place();
        expectedPlace.setLocation(new GeoJSONLocation(place.getLatLng().latitude, place.getLatLng().longitude));
        expectedPlace.setAddress(place.getAddress() != null ? place.getAddress().toString() : null);
        expectedPlace.setName(place.getName() != null ? place.getName().toString() : null);
        this.expectedPlace = expectedPlace;
        return this;
    }

    /**
     * Overload taking an SDK Place as is, replacing any value set through the Play services
     * overload.
     */
    public ActionParamsBuilder setExpectedPlace(Place place) {
        this.expectedPlace = place;
        return this;
    }

    public ActionParamsBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ActionParamsBuilder setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public ActionParamsBuilder setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    public ActionParamsBuilder setExpectedAt(Date expectedAt) {
        // Converted to a formatted string immediately, so the builder keeps text rather than the
        // Date.
        this.expectedAt = DateTimeUtility.getFormattedTime(expectedAt);
        return this;
    }

    public ActionParamsBuilder setMetadata(JSONObject jsonObject) {
        // An empty JSON object is ignored so metadata stays unset; otherwise it is converted by
        // serialising to text and reparsing with Gson.
        if (jsonObject.length() <= 0) {
            return this;
        }
        this.metadata = (JsonObject) new JsonParser().parse(jsonObject.toString());
        return this;
    }

    public ActionParamsBuilder setAutoCompleteRule(JsonObject autoCompleteRule) {
        this.autocompleteRule = autoCompleteRule;
        return this;
    }

    public ActionParamsBuilder setAutoCancelAfter(int autoCancelAfter) {
        this.autoCancelAfter = autoCancelAfter;
        return this;
    }

    /**
     * Arguments are positional: autocompleteRule precedes autoCancelAfter and metadata, unlike the
     * field order, so the order must match the ActionParams constructor.
     */
    public ActionParams build() {
        return
                new ActionParams(
                        userId,
                        expectedPlaceId,
                        expectedPlace,
                        type,
                        uniqueId,
                        collectionId,
                        expectedAt,
                        autocompleteRule,
                        autoCancelAfter,
                        metadata);
    }
}
