/*
 * Runs the Main activity under Robolectric against the API server that ApiReplacementRule starts,
 * with the test acting as the user and as Play services. It grants the location request Main
 * makes, delivers a vehicle transition and two fixes, and waits until the server holds them. It
 * then checks that the map fragment draws a trail and a marker from those fixes, and that the
 * About menu item starts About.
 */
package com.belnodor.findmylocation.view;

import static com.dranetec.lib.ApiReplacementRule.allowLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverTransition;
import static com.dranetec.lib.ApiReplacementRule.success;
import static com.dranetec.lib.ApiReplacementRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.belnodor.findmylocation.R;
import com.dranetec.lib.ApiReplacementRule;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.models.User;
import com.dranetec.lib.tracking.MapProvider.DraneTecMapFragment;
import com.dranetec.lib.tracking.MapProvider.MapRenderer;
import com.dranetec.lib.tracking.UseCase.LocationSharing.LocationSharingView;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    @Test
    public void startSharesTheDevicesLocationAndTrailOnceLocationIsAllowed() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        // the device's user, then a request for the location permission
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // Main asks for the permission by itself once set up, so waitFor keeps running the main
        // looper until the request shows on the shadow activity.
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        User user = success(DraneTec::getUser);
        assertEquals("device-1", user.getUniqueId());
        assertFalse(DraneTec.isTracking());

        // The grant goes into the shadow application before Main is handed the result, so the
        // permission state matches the granted result.
        allowLocation();
        main.onRequestPermissionsResult(DraneTec.REQUEST_CODE_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(DraneTec.isTracking());

        // a drive today, as Play services reports it
        deliverTransition(DetectedActivity.IN_VEHICLE);
        waitFor(() -> api.server().getActivities(user.getId()).size() == 1);
        deliverLocation(48.85, 2.35, System.currentTimeMillis());
        Location last = deliverLocation(48.86, 2.35, System.currentTimeMillis() + 1000);
        // The later fix also becomes the GPS provider's last known location, so a read of the last
        // known location returns it too.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        waitFor(() -> api.server().getLocations(user.getId()).size() == 2);

        DraneTecMapFragment map = (DraneTecMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        assertEquals(2, map.getUseCaseType());
        assertTrue(map.getUseCaseBottomView() instanceof LocationSharingView);
        MapRenderer renderer = new MapRenderer();
        // MapRenderer supplies the map and records what is drawn on it as property maps: "Points"
        // for polylines and "Position" for markers.
        map.onMapReady(renderer.map);
        waitFor(() -> renderer.polylines.size() == 1);
        // The trail holds both fixes in delivery order, and the marker sits on the later one.
        assertEquals(Arrays.asList(new LatLng(48.85, 2.35), new LatLng(48.86, 2.35)), renderer.polylines.get(0).get("Points"));
        assertEquals(new LatLng(48.86, 2.35), renderer.markers.get(0).get("Position"));

        shadowOf(main).clickMenuItem(R.id.about);
        // Robolectric records the started intent without launching it, so the test reads the
        // intent's component.
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
