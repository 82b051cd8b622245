/*
 * A read-only user identity that Gson fills from the JSON keys on its fields. It has no setters,
 * so the values come only from deserialisation, and any key missing from the JSON leaves its field
 * null.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user as other models carry it: who it is.
 */
public class BaseUser implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("photo")
    private String photo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPhoto() {
        return photo;
    }
}
