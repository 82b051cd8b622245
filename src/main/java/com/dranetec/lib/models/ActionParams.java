/*
 * Carries the fields of one action request, each mapped to its JSON key by Gson's SerializedName.
 * The constructor takes every field in declaration order, and userId is the only field that can be
 * changed afterwards.
 */
package com.dranetec.lib.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of an action, built by ActionParamsBuilder. Null fields are left out of the JSON.
 */
public class ActionParams {
    @SerializedName("user_id")
    private String userId;
    /**
     * Both a place id and a full Place can be set; nothing here checks that only one is given.
     */
    @SerializedName("expected_place_id")
    private String expectedPlaceId;
    @SerializedName("expected_place")
    private Place expectedPlace;
    @SerializedName("type")
    private String type;
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("collection_id")
    private String collectionId;
    @SerializedName("expected_at")
    private String expectedAt;
    /**
     * Passed to the JSON unchanged, so its shape is whatever the caller built.
     */
    @SerializedName("autocomplete_rule")
    private JsonObject autocompleteRule;
    /**
     * Boxed so that it can stay null and be left out; an int would always be sent, as 0 when
     * unset.
     */
    @SerializedName("auto_cancel_after")
    private Integer autoCancelAfter;
    @SerializedName("metadata")
    private JsonObject metadata;

    /**
     * Several String arguments sit next to each other, so swapping two of them still compiles;
     * match the field order exactly.
     */
    public ActionParams(String userId, String expectedPlaceId, Place expectedPlace, String type,
                        String uniqueId, String collectionId, String expectedAt,
                        JsonObject autocompleteRule, Integer autoCancelAfter, JsonObject metadata) {
        this.userId = userId;
        this.expectedPlaceId = expectedPlaceId;
        this.expectedPlace = expectedPlace;
        this.type = type;
        this.uniqueId = uniqueId;
        this.collectionId = collectionId;
        this.expectedAt = expectedAt;
        this.autocompleteRule = autocompleteRule;
        this.autoCancelAfter = autoCancelAfter;
        this.metadata = metadata;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The SDK sets the device's user when the params name none.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
