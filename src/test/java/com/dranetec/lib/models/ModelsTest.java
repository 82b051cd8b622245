/*
 * Pins the JSON keys, fallbacks and equality rules of the public and internal models, using the
 * library's own Gson from HTGson. Each test builds a model, either by parsing a literal or through
 * its builder or constructor. It then checks the serialized tree or the getters. Robolectric is
 * needed because some models read Android build values and Play Services types.
 */
package com.dranetec.lib.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.transmitter.models.EventData;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The models' rules as written: Gson keys, fallbacks, equality.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * The expected date strings below, such as "1970-01-01T00:00:00.000Z" for new Date(0), come
     * from this configured instance.
     */
    private final Gson gson = HTGson.gson();

    @Test
    public void actionHelpersWorkOnTheServersAnswer() {
        // The two times are 61 s apart, so getCurrentDurationInSeconds gives 61 while
        // getTotalDurationInMinutes gives 2. Distance 1999.9 reads as 1999 m and as 1 km, duration
        // 12.5 reads as 13, and "autocompleted" counts as both completed and finished.
        Action action = gson.fromJson("{\"status\": \"autocompleted\", \"created_at\": \"2018-03-01T10:00:00.000Z\","
                + " \"completed_at\": \"2018-03-01T10:01:01.000Z\", \"tracking_url\": \"https://t.example/abc\","
                + " \"distance\": 1999.9, \"duration\": 12.5, \"sub_status\": \"arriving\", \"display\": {\"distance_unit\": \"mi\"},"
                + " \"health\": {\"is_network_connected\": false, \"is_location_available\": false}}", Action.class);
        assertTrue(action.isCompleted() && action.hasFinished() && !action.isCanceled());
        assertEquals(Integer.valueOf(2), action.getTotalDurationInMinutes());
        assertEquals(61, action.getCurrentDurationInSeconds());
        assertEquals(action.getCompletedAT(), action.getEndedAt());
        assertEquals(Integer.valueOf(1999), action.getDistance());
        assertEquals(Integer.valueOf(1), action.getDistanceInKm());
        assertEquals(13, action.getDuration());
        assertTrue(action.isArriving());
        assertEquals("mi", action.getDistanceUnit());
        assertTrue(action.isTrackable());
        assertFalse(action.isConnected());
        // The share text is a fixed sentence followed by tracking_url; an action without a
        // tracking URL has no share message at all.
        assertEquals("See my live location and share yours. https://t.example/abc", action.getShareMessage());
        assertNull(gson.fromJson("{}", Action.class).getShareMessage());
    }

    @Test
    public void actionParamsCarryTheBuildersValuesUnderTheApisKeys() throws Exception {
        // A stub place that supplies only coordinates and an address, with a null name.
        com.google.android.gms.location.places.Place picked = new com.google.android.gms.location.places.Place() {
            public LatLng getLatLng() {
                return new LatLng(48.8, 2.3);
            }

            public CharSequence getAddress() {
                return "1 Rue";
            }

            public CharSequence getName() {
                return null;
            }
        };
        ActionParamsBuilder builder = new ActionParamsBuilder().setExpectedPlace(picked).setExpectedAt(new Date(0))
                .setMetadata(new JSONObject().put("order", 7)).setUniqueId("u-1");
        JsonObject json = gson.toJsonTree(builder.build()).getAsJsonObject();
        assertEquals("1970-01-01T00:00:00.000Z", json.get("expected_at").getAsString());
        JsonObject place = json.getAsJsonObject("expected_place");
        // Coordinates are written longitude first: LatLng(48.8, 2.3) becomes [2.3,48.8].
        assertEquals("[2.3,48.8]", place.getAsJsonObject("location").get("coordinates").toString());
        assertEquals("1 Rue", place.get("address").getAsString());
        // The null place name and the builder values never set are left out of the JSON rather
        // than written as null.
        assertFalse(place.has("name") || json.has("type") || json.has("auto_cancel_after"));
        assertEquals(7, json.getAsJsonObject("metadata").get("order").getAsInt());
        assertEquals("u-1", json.get("unique_id").getAsString());
    }

    @Test
    public void userParamsDefaultToTheDeviceAndIgnoreTheIdInEquality() {
        // The later setPhoto("") call leaves the earlier "a.png" in place, as the assertion on
        // photo shows.
        UserParams params = new UserParams().setName("Ann").setPhoto("a.png").setPhoto("");
        JsonObject json = gson.toJsonTree(params).getAsJsonObject();
        // With no device name set, device_name falls back to the running device's Build.MODEL; the
        // unset phone is omitted.
        assertEquals(android.os.Build.MODEL, json.get("device_name").getAsString());
        assertEquals("a.png", json.get("photo").getAsString());
        assertFalse(json.has("phone"));
        // These params are equal even though the ids differ, so equality ignores the id.
        assertEquals(params, new UserParams().setName("Ann").setPhoto("a.png").setId("other"));
    }

    @Test
    public void userActivityMapsPlayServicesCodesAndComparesByType() {
        // Play Services IN_VEHICLE serializes as "drive", and TILTING has no mapping, so it
        // becomes UNKNOWN.
        UserActivity drive = new UserActivity(new DetectedActivity(DetectedActivity.IN_VEHICLE, 70));
        assertEquals("drive", gson.toJsonTree(drive).getAsJsonObject().get("type").getAsString());
        assertEquals(UserActivity.ActivityType.UNKNOWN, new UserActivity(DetectedActivity.TILTING, 90).getType());
        UserActivity exit = new UserActivity(DetectedActivity.IN_VEHICLE, 10, 1);
        assertTrue(exit.isExit() && !exit.isEnter());
        // drive and exit differ in confidence and in the third argument yet are equal, so equality
        // compares only the activity type.
        assertEquals(drive, exit);
        assertFalse(new UserActivity(DetectedActivity.STILL, 10, 5).isEnter());
        assertEquals(DetectedActivity.WALKING, new UserActivity(DetectedActivity.WALKING, 80).getDetectedActivity().getType());
    }

    @Test
    public void mockLocationsDecodeTheirPolyline() {
        String json = "{\"time_aware_polyline\": \"_p~iF~ps|U__djrz@_ulLnnqCwB_mqNvxq`@wB\"}";
        // The JSON is parsed twice so that raw keeps the unprocessed state.
        // processTimeAwarePolyline fills mock.coordinates in place and returns a value unequal to
        // raw.
        MockLocations mock = gson.fromJson(json, MockLocations.class);
        MockLocations raw = gson.fromJson(json, MockLocations.class);
        assertNotEquals(raw, mock.processTimeAwarePolyline());
        assertEquals(3, mock.coordinates.size());
        // The decoded times are in seconds and are multiplied by 1000 for Date; the third point is
        // 120 s after the first.
        assertEquals(new GPXLog(38.5, -120.2, new Date(1000000000L * 1000)), mock.coordinates.get(0));
        assertEquals(new GPXLog(43.252, -126.453, new Date(1000000120L * 1000)), mock.coordinates.get(2));
    }

    @Test
    public void eventsTokensAndHealthMapToTheirKeys() {
        // true serializes as state "on", and is_restart is written as false.
        assertEquals("{\"state\":\"on\",\"is_restart\":false}", gson.toJson(new EventData.PowerStateData(true)));
        assertEquals("{\"action_id\":\"a\"}", gson.toJson(new EventData.ActionData("a")));
        assertEquals("{\"is_mock\":true}", gson.toJson(new EventData.MockTrackingData(true)));
        UserPushToken token = gson.fromJson("{\"registration_id\": \"t\", \"cloud_message_type\": \"fcm\", \"is_registered\": true}",
                UserPushToken.class);
        // The constructed token passes false where the JSON has is_registered true, yet the two
        // are equal.
        assertEquals(new UserPushToken("t", "fcm", null, null, false), token);

        DeviceHealth.LocationHealth location = gson.fromJson("{\"location_accuracy\": \"high\"}", DeviceHealth.LocationHealth.class);
        // The absent is_location_enabled reads false, while the absent mock flag stays null.
        assertFalse(location.isLocationEnabled);
        assertNull(location.isMockEnabled);
        DeviceHealth health = new DeviceHealth();
        // A fresh DeviceHealth counts as empty until a sub-health is set, and it survives a JSON
        // round trip unchanged.
        assertTrue(health.isEmpty());
        health.locationHealth = location;
        assertFalse(health.isEmpty());
        assertEquals(health, gson.fromJson(gson.toJson(health), DeviceHealth.class));
    }
}
