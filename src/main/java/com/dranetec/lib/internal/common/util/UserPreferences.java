/*
 * Wraps one app-private SharedPreferences file, opened in the constructor, through which the SDK
 * keeps its key, user, flags and last known state across launches. Strings and booleans go through
 * the two put overloads. Objects (last location, notification params, device health) are written
 * as JSON text with HTGson.gson() and parsed back through get. Each getter has a fallback for a
 * missing key: null for strings and objects, false for flags, DEFAULT_SDK_PLATFORM for the
 * platform, a new DeviceHealth for health and an empty set for action ids. The FCM and GCM tokens
 * are only read here.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ServiceNotificationParams;

import java.util.HashSet;
import java.util.Set;

/**
 * What the SDK keeps on the device between calls and launches, in its SharedPreferences.
 */
public class UserPreferences {
    /**
     * All keys share this one file name; renaming the file or a key leaves values saved under the
     * old name unread, and the getters then return their fallbacks.
     */
    private static final String PREFS_NAME = "com.dranetec:SharedPreference";
    private static final String KEY_PUBLISHABLE_KEY = "publishable_key";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_TRACKING = "is_tracking";
    private static final String KEY_MOCK_SESSION = "is_mock_session";
    private static final String KEY_MOCK_LOCATIONS_ALLOWED = "mock_locations_allowed";
    private static final String KEY_SDK_PLATFORM = "sdk_platform";
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_NOTIFICATION_DISABLED = "persistent_notification_disabled";
    private static final String KEY_NOTIFICATION_PARAMS = "service_notification_params";
    private static final String KEY_DEVICE_HEALTH = "device_health";
    private static final String KEY_TRACKED_ACTIONS = "tracked_action_ids";

    /**
     * Returned by getSDKPlatform until setSDKPlatform stores another value.
     */
    public static final String DEFAULT_SDK_PLATFORM = "Native";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to memory at once and to disk in the background, so a read right after sees the
     * new value; a null value removes the key.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives null without parsing; stored text is parsed as JSON into the given type.
     */
    private <T> T get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : HTGson.gson().fromJson(json, type);
    }

    public String getPublishableKey() {
        return preferences.getString(KEY_PUBLISHABLE_KEY, null);
    }

    public void setPublishableKey(String publishableKey) {
        put(KEY_PUBLISHABLE_KEY, publishableKey);
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    /**
     * No method in this class stores this token or the GCM one; they are only read.
     */
    public String getFcmToken() {
        return preferences.getString(KEY_FCM_TOKEN, null);
    }

    public String getGcmToken() {
        return preferences.getString(KEY_GCM_TOKEN, null);
    }

    public boolean isTracking() {
        return preferences.getBoolean(KEY_TRACKING, false);
    }

    public void setTracking(boolean tracking) {
        put(KEY_TRACKING, tracking);
    }

    public boolean isMockSession() {
        return preferences.getBoolean(KEY_MOCK_SESSION, false);
    }

    public void setMockSession(boolean mockSession) {
        put(KEY_MOCK_SESSION, mockSession);
    }

    public boolean areMockLocationsAllowed() {
        return preferences.getBoolean(KEY_MOCK_LOCATIONS_ALLOWED, false);
    }

    public void setMockLocationsAllowed(boolean allowed) {
        put(KEY_MOCK_LOCATIONS_ALLOWED, allowed);
    }

    public String getSDKPlatform() {
        return preferences.getString(KEY_SDK_PLATFORM, DEFAULT_SDK_PLATFORM);
    }

    public void setSDKPlatform(String platform) {
        put(KEY_SDK_PLATFORM, platform);
    }

    /**
     * Null when no location was saved.
     */
    public DraneTecLocation getLastLocation() {
        return get(KEY_LAST_LOCATION, DraneTecLocation.class);
    }

    public void setLastLocation(DraneTecLocation location) {
        // Stored as JSON text so that getLastLocation can parse it back into a DraneTecLocation
        // through get.
        put(KEY_LAST_LOCATION, HTGson.gson().toJson(location));
    }

    public boolean isPersistentNotificationDisabled() {
        return preferences.getBoolean(KEY_NOTIFICATION_DISABLED, false);
    }

    public void setPersistentNotificationDisabled(boolean disabled) {
        put(KEY_NOTIFICATION_DISABLED, disabled);
    }

    /**
     * Null when none are set.
     */
    public ServiceNotificationParams getServiceNotificationParams() {
        return get(KEY_NOTIFICATION_PARAMS, ServiceNotificationParams.class);
    }

    /**
     * Null clears them.
     */
    public void setServiceNotificationParams(ServiceNotificationParams params) {
        // A null goes to put, which removes the key, so getServiceNotificationParams returns null
        // again.
        put(KEY_NOTIFICATION_PARAMS, params == null ? null : HTGson.gson().toJson(params));
    }

    /**
     * The health last reported, section by section; empty when none was.
     */
    public DeviceHealth getDeviceHealth() {
        DeviceHealth deviceHealth = get(KEY_DEVICE_HEALTH, DeviceHealth.class);
        // The new DeviceHealth is only returned, not saved, so the key stays absent until
        // setDeviceHealth is called.
        return deviceHealth == null ? new DeviceHealth() : deviceHealth;
    }

    public void setDeviceHealth(DeviceHealth deviceHealth) {
        put(KEY_DEVICE_HEALTH, HTGson.gson().toJson(deviceHealth));
    }

    public Set<String> getTrackedActionIds() {
        // The set returned by getStringSet must not be changed, so a copy is returned; callers may
        // edit the copy and pass it back to setTrackedActionIds.
        return new HashSet<>(preferences.getStringSet(KEY_TRACKED_ACTIONS, new HashSet<String>()));
    }

    public void setTrackedActionIds(Set<String> actionIds) {
        // A null set removes the key, after which getTrackedActionIds gives an empty set.
        preferences.edit().putStringSet(KEY_TRACKED_ACTIONS, actionIds).apply();
    }
}
