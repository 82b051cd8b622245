/*
 * Drives each SDK feature through the DraneTec facade, as an app would, against the API server
 * that ApiReplacementRule starts per test. Tests create a user, grant location through the rule,
 * feed fixes and transitions as Play services would, then read the outcome from the server's
 * stored locations, activities, health and logs, or through SDK getters. Most tests depend on this
 * order: user, then permission, then resumeTracking, before any fix is delivered.
 */
package com.dranetec.lib;

import static com.dranetec.lib.ApiReplacementRule.allowLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverTransition;
import static com.dranetec.lib.ApiReplacementRule.error;
import static com.dranetec.lib.ApiReplacementRule.success;
import static com.dranetec.lib.ApiReplacementRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each job of the SDK through DraneTec, as an app calls it, against the API replacement; results are
 * read back from the server or through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class DraneTecTest {
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    /**
     * Robolectric's application, used for notifications, sticky broadcasts and the location
     * manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    static User createUser(String name) {
        return success(cb -> DraneTec.getOrCreateUser(new UserParams().setName(name).setUniqueId(name + "-1"), cb));
    }

    /**
     * Takes the first posted notification as the tracking one, or null when none is shown.
     */
    private Notification trackingNotification() {
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Reads the title from the notification's extras.
     */
    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void setUpKeepsKeyPlatformAndNotificationChoices() {
        assertEquals(ApiReplacementRule.KEY, DraneTec.getPublishableKey(app));
        // The SDK version is pinned here, so this assertion changes with each version bump.
        assertEquals("0.7.21", DraneTec.getSDKVersion());
        DraneTec.setSDKPlatform("ReactNative");
        assertEquals("ReactNative", DraneTec.getSDKPlatform());

        // Null params are refused with false; valid ones return true and are set before tracking
        // starts, so the service's notification uses them.
        assertFalse(DraneTec.setServiceNotificationParams(null));
        assertTrue(DraneTec.setServiceNotificationParams(new ServiceNotificationParams("Sharing", "with Bob", 0)));
        createUser("ann");
        allowLocation();
        success(DraneTec::resumeTracking);
        assertEquals("Sharing", title(trackingNotification()));
        DraneTec.clearServiceNotificationParams();
        // Clearing the params brings back the library's default title string.
        assertEquals(app.getString(R.string.dranetec_notification_title), title(trackingNotification()));
        DraneTec.disablePersistentNotification(true);
        // Disabling the persistent notification removes it while tracking is still on.
        assertNull(trackingNotification());
    }

    @Test
    public void userIsCreatedOnceThenUpdated() {
        User user = createUser("ann");
        assertEquals(user.getId(), DraneTec.getUserId());
        // Asking again with the same unique id returns the existing user rather than a second one.
        User again = success(cb -> DraneTec.getOrCreateUser(new UserParams().setUniqueId("ann-1"), cb));
        assertEquals(user.getId(), again.getId());

        // The update sets only the phone, and the read back shows the name from creation is kept.
        success(cb -> DraneTec.updateUser(new UserParams().setPhone("+100"), cb));
        User read = success(DraneTec::getUser);
        assertEquals("ann", read.getName());
        assertEquals("+100", read.getPhone());
    }

    @Test
    public void permissionAndLocationServicesAreCheckedAndRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DraneTec.checkLocationPermission(app));
        // Without title and message the request goes straight to the activity.
        DraneTec.requestPermissions(activity);
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        Activity asked = Robolectric.buildActivity(Activity.class).setup().get();
        // With a title and message a dialog is shown first, and no permission request is made
        // until its positive button is pressed.
        DraneTec.requestPermissions(asked, "Share location", "to show you on the map");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("to show you on the map", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(asked).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request after the click runs on the main looper, hence the idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(asked).getLastRequestedPermission().requestCode);

        allowLocation();
        assertTrue(DraneTec.checkLocationPermission(app));
        assertTrue(DraneTec.checkLocationServices(app));
        DraneTec.requestLocationServices(activity);
        // Location services are asked for by starting the system location settings screen for a
        // result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void currentLocationIsTheLatestFixAndIsSaved() {
        // No location has been saved before the first read.
        assertTrue(DraneTec.getSavedCurrentLocation().isLocationNull());
        allowLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // getCurrentLocation returns the provider's last known fix and also saves it, which
        // getSavedCurrentLocation then returns.
        Location current = success(DraneTec::getCurrentLocation);
        assertEquals(48.85, current.getLatitude(), 0);
        assertEquals(new LatLng(48.85, 2.35), DraneTec.getSavedCurrentLocation().getLatLng());
    }

    @Test
    public void trackingSendsFixesActivitiesAndHealthUntilPaused() {
        User user = createUser("ann");
        allowLocation();
        success(DraneTec::resumeTracking);
        assertTrue(DraneTec.isTracking());
        assertNotNull(trackingNotification());

        deliverLocation(48.85, 2.35, System.currentTimeMillis());
        waitFor(() -> api.server().getLocations(user.getId()).size() == 1);
        deliverTransition(DetectedActivity.WALKING);
        waitFor(() -> api.server().getActivities(user.getId()).size() == 1);
        assertEquals("walk", api.server().getActivities(user.getId()).get(0).get("type").getAsString());
        // Health is reported by itself while tracking; the test waits until the server holds four
        // health entries.
        waitFor(() -> api.server().getHealth(user.getId()).size() == 4);

        User seen = success(DraneTec::getUser);
        assertEquals(new LatLng(48.85, 2.35), seen.getLocation().getLatLng());
        assertEquals(UserActivity.ActivityType.WALK, seen.getActivity().getType());
        // A sticky battery broadcast of 20 out of 100 is sent, then another fix; the test waits
        // until the server's power health carries a battery percentage of 20.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        deliverLocation(48.86, 2.35, System.currentTimeMillis());
        waitFor(() -> api.server().getHealth(user.getId()).getAsJsonObject("powerHealth").has("battery_percentage"));
        assertEquals(20, api.server().getHealth(user.getId()).getAsJsonObject("powerHealth").get("battery_percentage").getAsInt());

        DraneTec.pauseTracking();
        assertFalse(DraneTec.isTracking());
        assertNull(trackingNotification());
        // Pausing also drops the location service, so deliverLocation would have nothing to call.
        assertNull(DraneTecImpl.getInstance().getLocationService());
    }

    @Test
    public void actionIsCreatedFoundTrackedAndCompleted() {
        createUser("ann");
        allowLocation();
        Place office = new Place();
        office.setLocation(new GeoJSONLocation(48.86, 2.34));
        office.setAddress("1 Rue de Rivoli");
        Action created = success(cb -> DraneTec.createAction(new ActionParamsBuilder().setType(Action.TYPE_VISIT)
                .setUniqueId("visit-7").setCollectionId("day-1").setExpectedPlace(office).build(), cb));
        // A null short code is refused as ACTION_NOT_FOUND rather than failing another way.
        assertEquals(DraneTecError.Type.ACTION_NOT_FOUND, error(cb -> DraneTec.getActionForShortCode(null, cb)).getErrorType());
        assertTrue(created.isCreated());
        // The short code is the last path segment of the tracking URL.
        String shortCode = created.getTrackingURL().substring(created.getTrackingURL().lastIndexOf('/') + 1);
        assertEquals(created.getId(), ((Action) success(cb -> DraneTec.getActionForShortCode(shortCode, cb))).getId());
        assertEquals(created.getId(), ((Action) success(cb -> DraneTec.getActionForUniqueId("visit-7", "day-1", cb))).getId());

        success(cb -> DraneTec.updateAction(created.getId(), new ActionParamsBuilder().setType(Action.TYPE_TASK).build(), cb));
        Place home = new Place();
        home.setLocation(new GeoJSONLocation(48.80, 2.30));
        // The place update replaces the whole expected place, so the address set at creation comes
        // back null.
        success(cb -> DraneTec.updateActionPlaceByCollectionId("day-1", home, cb));
        List<Action> collection = success(cb -> DraneTec.getActionsForCollectionId("day-1", null, cb));
        assertEquals(Action.TYPE_TASK, collection.get(0).getType());
        assertEquals(new LatLng(48.80, 2.30), collection.get(0).getExpectedPlace().getLocation().getLatLng());
        assertNull(collection.get(0).getExpectedPlace().getAddress());

        // Tracking an action by unique id also turns tracking on and makes it the one pending
        // action.
        List<Action> tracked = success(cb -> DraneTec.trackActionByUniqueId("visit-7", cb));
        assertEquals(created.getId(), tracked.get(0).getId());
        assertTrue(DraneTec.isTracking());
        assertEquals(1, ((List<?>) success(DraneTec::getPendingActions)).size());

        Action completed = success(cb -> DraneTec.completeActionInSync(created.getId(), cb));
        assertTrue(completed.isCompleted());
        assertNotNull(completed.getTotalDurationInMinutes());
        assertTrue(((List<?>) success(DraneTec::getPendingActions)).isEmpty());
        // Completion also clears the tracked action ids kept in UserPreferences.
        assertTrue(new UserPreferences(app).getTrackedActionIds().isEmpty());
    }

    @Test
    public void mockActionReplaysTheServersRoute() {
        User user = createUser("ann");
        Place office = new Place();
        office.setLocation(new GeoJSONLocation(48.86, 2.35));
        Action action = success(cb -> DraneTec.createMockAction(new ActionParamsBuilder().setExpectedPlace(office).build(),
                new LatLng(48.85, 2.35), cb));
        assertTrue(DraneTec.isMockTracking());
        // Advancing the looper's clock five minutes lets the mock replay run; the server then
        // holds 24 locations, and the last one saved is the expected place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> api.server().getLocations(user.getId()).size() == 24);
        assertEquals(new LatLng(48.86, 2.35), DraneTec.getSavedCurrentLocation().getLatLng());

        DraneTec.completeMockAction(action.getId());
        assertFalse(DraneTec.isMockTracking());
        // Completing the mock action stops mock tracking at once, while the action is marked
        // completed on the server later, hence the wait.
        waitFor(() -> ((Action) success(cb -> DraneTec.getAction(action.getId(), cb))).isCompleted());

        success(cb -> DraneTec.createMockAction(new ActionParamsBuilder().setUniqueId("mock-2").setExpectedPlace(office).build(),
                new LatLng(48.85, 2.35), cb));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        DraneTec.completeMockActionWithUniqueId("mock-2");
        assertFalse(DraneTec.isMockTracking());
        // After completing the second mock action partway through, the saved location stays where
        // the replay stopped, even as the clock moves on another five minutes.
        LatLng stopped = DraneTec.getSavedCurrentLocation().getLatLng();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(stopped, DraneTec.getSavedCurrentLocation().getLatLng());
    }

    @Test
    public void etaIsFromTheLastLocationAtTheVehiclesSpeed() {
        createUser("ann");
        allowLocation();
        success(DraneTec::resumeTracking);
        deliverLocation(48.85, 2.35, System.currentTimeMillis());
        waitFor(() -> api.server().getLocations(DraneTec.getUserId()).size() == 1);
        JsonObject eta = success(cb -> DraneTec.getETA(new LatLng(48.86, 2.35), VehicleType.WALK, cb));
        // 0.01 degrees of latitude is about 1112 metres, so the expected duration is 1112 / 1.4,
        // about 794; both allow a margin of 2.
        assertEquals(1112, eta.get("distance").getAsInt(), 2);
        assertEquals(1112 / 1.4, eta.get("duration").getAsInt(), 2);
    }

    @Test
    public void placelineHoldsTheDaysSegmentsAndSummary() {
        // a zone where it is about noon now, so that the day holds the minutes around now
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT signs are inverted: if the UTC hour is 15, the offset is +3 and "Etc/GMT+3" is
        // UTC-3, giving a local hour of 12; at UTC hour 0 it is "Etc/GMT-12", which is UTC+12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "Etc/GMT%+d",
                ZonedDateTime.now(ZoneOffset.UTC).getHour() - 12)));
        try {
            User user = createUser("ann");
            allowLocation();
            success(DraneTec::resumeTracking);
            long now = System.currentTimeMillis();
            // These two fixes come before any activity, so they form the first, unknown segment:
            // about 1112 metres and two decoded points.
            deliverLocation(48.85, 2.35, now - 120000);
            deliverLocation(48.86, 2.35, now - 60000);
            waitFor(() -> api.server().getLocations(user.getId()).size() == 2);
            deliverTransition(DetectedActivity.WALKING);
            waitFor(() -> api.server().getActivities(user.getId()).size() == 1);
            // The fixes after the walking transition are 30 seconds apart, giving the walk segment
            // a duration of about 31 and 1112 of walking distance, with no driving.
            deliverLocation(48.87, 2.35, System.currentTimeMillis() + 1000);
            deliverLocation(48.88, 2.35, System.currentTimeMillis() + 31000);
            waitFor(() -> api.server().getLocations(user.getId()).size() == 4);

            PlacelineDataModel placeline = success(cb -> DraneTec.getPlaceline(new Date(), cb));
            assertEquals("ann", placeline.getName());
            Segment unknown = placeline.getSegments().get(0);
            assertTrue(unknown.isUnknown());
            assertEquals(1112, unknown.getDistance(), 2);
            assertEquals(2, TimeAwarePolylineUtils.getDecodedPolyline(unknown.getLocationTimeSeries()).size());
            Segment walk = placeline.getSegments().get(1);
            assertEquals(UserActivity.ActivityType.WALK, walk.getType());
            assertEquals(31, walk.getDuration(), 2);
            assertEquals(1112, placeline.getActivitySummaryModel().getDistanceByActivity().getWalk(), 2);
            assertEquals(0, placeline.getActivitySummaryModel().getDistanceByActivity().getDrive(), 0);
        } finally {
            // The default zone is restored even if an assertion fails, so later tests keep the
            // original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deviceLogsArePushedNowAndOnSchedule() {
        // Logging at INFO level is needed for the tracking messages to be collected and pushed.
        DraneTec.enableDebugLogging(Log.INFO);
        createUser("ann");
        allowLocation();
        success(DraneTec::resumeTracking);
        // A push on demand sends the log collected so far as one entry.
        DraneTec.pushDeviceLogs();
        waitFor(() -> api.server().getLogs().size() == 1);
        assertTrue(api.server().getLogs().get(0).contains("Tracking resumed"));

        DraneTec.pauseTracking();
        // After pausing, advancing the clock eleven minutes lets the scheduled push send a second
        // entry holding the pause message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        waitFor(() -> api.server().getLogs().size() == 2);
        assertTrue(api.server().getLogs().get(1).contains("Tracking paused"));
    }

    @Test
    public void consumerClientIsOne() {
        assertNotNull(DraneTec.getConsumerClient());
        // Two calls return the very same instance.
        assertSame(DraneTec.getConsumerClient(), DraneTec.getConsumerClient());
    }

    @Test
    public void deviceHealthIsReadOnceUntilItChanges() {
        // A level of 40 on a scale of 50 gives a battery percentage of 80.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(battery);
        allowLocation();
        // With GPS on and the network provider off, location accuracy reads "device_only".
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HealthDetector detector = new HealthDetector(app, new UserPreferences(app), null);
        DeviceHealth health = detector.saveDeviceHealth();
        assertEquals(Integer.valueOf(80), health.powerHealth.batteryPercentage);
        assertEquals("usb", health.powerHealth.powerSource);
        assertEquals("charging", health.powerHealth.chargingStatus);
        assertTrue(health.locationHealth.isLocationEnabled && health.locationHealth.hasLocationPermission);
        assertEquals("device_only", health.locationHealth.locationAccuracy);
        assertEquals("connected", health.radioHealth.networkState);
        assertEquals(app.getPackageName(), health.deviceInfoHealth.appPackageName);
        assertTrue(detector.lastKnownLocationEnabledState());

        // A second save with nothing changed returns empty health.
        assertTrue(detector.saveDeviceHealth().isEmpty());
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // After unplugging, only power health is filled again ("battery"); location health,
        // unchanged, comes back null.
        DeviceHealth changed = detector.saveDeviceHealth();
        assertEquals("battery", changed.powerHealth.powerSource);
        assertNull(changed.locationHealth);
    }
}
