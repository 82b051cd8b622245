/*
 * Maps a push registration record to Gson keys: the token, the message type, the device and user
 * ids, and a registered flag, all as public mutable fields. The no-argument constructor leaves the
 * strings null and the flag false, and the other constructor sets all five fields. equals and
 * hashCode use only the four string fields, so the same token compares equal whether or not it is
 * marked registered.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

public class UserPushToken {

    @SerializedName("registration_id")
    public String pushToken;

    @SerializedName("cloud_message_type")
    public String pushRegistrationType;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("user_id")
    public String userId;

    /**
     * Printed by toString but left out of equals and hashCode.
     */
    @SerializedName("is_registered")
    public boolean isRegistered;

    public UserPushToken()
    {

    }

    public UserPushToken(String pushToken, String pushRegistrationType, String deviceId, String userId, boolean isRegistered) {
        this.pushToken = pushToken;
        this.pushRegistrationType = pushRegistrationType;
        this.deviceId = deviceId;
        this.userId = userId;
        this.isRegistered = isRegistered;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPushToken token = (UserPushToken) o;

        // Null-safe comparison: two nulls match, and a null never matches a non-null value.
        if (pushToken != null ? !pushToken.equals(token.pushToken) : token.pushToken != null)
            return false;
        if (pushRegistrationType != null ? !pushRegistrationType.equals(token.pushRegistrationType) : token.pushRegistrationType != null)
            return false;
        if (deviceId != null ? !deviceId.equals(token.deviceId) : token.deviceId != null)
            return false;
        return userId != null ? userId.equals(token.userId) : token.userId == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, using 31 as the multiplier and 0 for null.
        int result = pushToken != null ? pushToken.hashCode() : 0;
        result = 31 * result + (pushRegistrationType != null ? pushRegistrationType.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserPushToken{" +
                "pushToken='" + pushToken + '\'' +
                ", pushRegistrationType='" + pushRegistrationType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userId='" + userId + '\'' +
                ", isRegistered=" + isRegistered +
                '}';
    }
}
