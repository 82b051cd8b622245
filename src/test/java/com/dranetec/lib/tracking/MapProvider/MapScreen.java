package com.dranetec.lib.tracking.MapProvider;

import static com.dranetec.lib.ApiReplacementRule.allowLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverTransition;
import static com.dranetec.lib.ApiReplacementRule.success;
import static com.dranetec.lib.ApiReplacementRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dranetec.api.DraneTecApiServer;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.location.DetectedActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * The map screen as an app hosts it: an activity showing DraneTecMapFragment, whose map a
 * {@link MapRenderer} hands in as the renderer would. Also makes a day of tracking on the API
 * replacement, as the device and Play services would.
 */
final class MapScreen {
    final FragmentActivity activity;
    final DraneTecMapFragment fragment;
    final MapRenderer renderer = new MapRenderer();

    MapScreen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.custom);
        activity.setContentView(root);
        fragment = new DraneTecMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        idle();
        fragment.onMapReady(renderer.map);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants location and gives the device a last known fix.
     */
    static void deviceAt(double latitude, double longitude) {
        allowLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * A user named Ann who, today, drove past three fixes and then stopped at a fourth.
     */
    static User trackDay(DraneTecApiServer server) throws InterruptedException {
        User user = success(cb -> DraneTec.getOrCreateUser(new UserParams().setName("Ann").setUniqueId("ann"), cb));
        deviceAt(48.85, 2.35);
        success(DraneTec::resumeTracking);
        deliverTransition(DetectedActivity.IN_VEHICLE);
        waitFor(() -> server.getActivities(user.getId()).size() == 1);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(5);
            deliverLocation(48.85 + i * 0.01, 2.35, System.currentTimeMillis());
        }
        waitFor(() -> server.getLocations(user.getId()).size() == 3);
        Thread.sleep(5);
        deliverTransition(DetectedActivity.STILL);
        waitFor(() -> server.getActivities(user.getId()).size() == 2);
        Thread.sleep(5);
        deliverLocation(48.88, 2.35, System.currentTimeMillis());
        waitFor(() -> server.getLocations(user.getId()).size() == 4);
        return user;
    }
}
