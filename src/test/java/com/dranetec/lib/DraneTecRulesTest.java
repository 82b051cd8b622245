/*
 * Exercises the SDK's failure paths against the API server that ApiReplacementRule starts before
 * each test. Errors the SDK raises before any request, such as a missing user or permission, are
 * checked by type, and server refusals by HTTP status and message. The last two tests feed fixes
 * and recognized activities straight into the SDK's services and read back from the server which
 * of them were sent.
 */
package com.dranetec.lib;

import static com.dranetec.lib.ApiReplacementRule.allowLocation;
import static com.dranetec.lib.ApiReplacementRule.deliverLocation;
import static com.dranetec.lib.ApiReplacementRule.error;
import static com.dranetec.lib.ApiReplacementRule.success;
import static com.dranetec.lib.ApiReplacementRule.waitFor;
import static com.dranetec.lib.DraneTecTest.createUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules and error paths the SDK's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DraneTecRulesTest {
    /**
     * The rule starts a fresh server and initializes DraneTec with its key before each test, so no
     * user exists when a test begins.
     */
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    @Test
    public void callsThatCannotBeMadeTellWhy() {
        // Before createUser no user id is stored, so user-bound calls fail with USER_ID_NOT_FOUND;
        // an empty action id and a null unique id are refused with their own types.
        assertEquals(DraneTecError.Type.USER_ID_NOT_FOUND, error(DraneTec::getUser).getErrorType());
        assertEquals(DraneTecError.Type.USER_ID_NOT_FOUND, error(DraneTec::resumeTracking).getErrorType());
        assertEquals(DraneTecError.Type.INVALID_ACTION_ID, error(cb -> DraneTec.completeActionInSync("", cb)).getErrorType());
        assertEquals(DraneTecError.Type.INVALID_UNIQUE_ID,
                error(cb -> DraneTec.completeActionWithUniqueIdInSync(null, cb)).getErrorType());

        createUser("ann");
        // With a user but no granted permission, tracking and current location fail on permission,
        // and tracking stays off.
        assertEquals(DraneTecError.Type.LOCATION_PERMISSION_NOT_GRANTED, error(DraneTec::resumeTracking).getErrorType());
        assertEquals(DraneTecError.Type.LOCATION_PERMISSION_NOT_GRANTED, error(DraneTec::getCurrentLocation).getErrorType());
        assertFalse(DraneTec.isTracking());
        allowLocation();
        // Once location is allowed but no last known location is set, current location fails with
        // LOCATION_NOT_AVAILABLE, and so does a mock action, which needs a start location.
        assertEquals(DraneTecError.Type.LOCATION_NOT_AVAILABLE, error(DraneTec::getCurrentLocation).getErrorType());
        assertEquals(DraneTecError.Type.LOCATION_NOT_AVAILABLE,
                error(cb -> DraneTec.createMockAction(new ActionParamsBuilder().build(), cb)).getErrorType());
        assertEquals(DraneTecError.Type.ACTION_NOT_FOUND, error(cb -> DraneTec.getActionForShortCode("none", cb)).getErrorType());
    }

    @Test
    public void serverRefusalsCarryItsStatusAndDetail() {
        createUser("ann");
        // A refusal from the server keeps its HTTP status and its detail text, for example 404
        // with "No action none".
        ErrorResponse missing = error(cb -> DraneTec.getAction("none", cb));
        assertEquals(404, missing.getErrorCode());
        assertEquals("No action none", missing.getErrorMessage());
        ErrorResponse noLocation = error(cb -> DraneTec.getETA(new LatLng(1, 1), VehicleType.CAR, cb));
        assertEquals(400, noLocation.getErrorCode());
        assertEquals("No location known for the user", noLocation.getErrorMessage());

        // Initializing with an empty key makes the server answer 401.
        DraneTec.initialize(RuntimeEnvironment.getApplication(), "");
        assertEquals(401, error(DraneTec::getUser).getErrorCode());
        // With the server stopped and the valid key back, the request cannot reach the server at
        // all, so the error is typed NETWORK_ERROR.
        api.server().stop();
        DraneTec.initialize(RuntimeEnvironment.getApplication(), ApiReplacementRule.KEY);
        assertEquals(DraneTecError.Type.NETWORK_ERROR,
                error(cb -> DraneTec.getOrCreateUser(new UserParams(), cb)).getErrorType());
    }

    @Test
    public void trackingTakesValidFixesAndMockOnesOnlyWhenAllowed() {
        User user = createUser("ann");
        allowLocation();
        success(DraneTec::resumeTracking);
        // A fix at latitude 0 is not among the latitudes expected below, so tracking drops it.
        deliverLocation(0, 2.35, System.currentTimeMillis());
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(48.1);
        mock.setLongitude(2.1);
        mock.setMock(true);
        DraneTecImpl.getInstance().getLocationService().onLocationChanged(mock);
        deliverLocation(48.2, 2.2, System.currentTimeMillis());
        DraneTec.enableMockLocations(true);
        DraneTecImpl.getInstance().getLocationService().onLocationChanged(mock);
        waitFor(() -> api.server().getLocations(user.getId()).size() == 2);
        // An extra idle after the wait lets any further send land, so a third location would make
        // the assertion below fail.
        shadowOf(Looper.getMainLooper()).idle();
        List<Double> latitudes = new ArrayList<>();
        // GeoJSON coordinates are [longitude, latitude], so index 1 is the latitude.
        for (JsonObject location : api.server().getLocations(user.getId())) {
            latitudes.add(location.getAsJsonObject("geojson").getAsJsonArray("coordinates").get(1).getAsDouble());
        }
        // Sorting makes the check independent of the order in which the server stored the two
        // fixes.
        Collections.sort(latitudes);
        assertEquals(List.of(48.1, 48.2), latitudes);
        // The mock fix is the last accepted one, so it is what the SDK saves as the current
        // location.
        assertEquals(new LatLng(48.1, 2.1), DraneTec.getSavedCurrentLocation().getLatLng());
    }

    /**
     * Builds a recognition result holding one activity at the given confidence, puts it in an
     * intent under the Play services extra key, and has ActivityRecognitionService handle that
     * intent once.
     */
    private static void recognize(int activityType, int confidence) {
        Intent intent = new Intent();
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(activityType, confidence)), 1, 1);
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent();
    }

    @Test
    public void recognizedActivitiesAreSentWhenConfidentNewAndTracking() {
        User user = createUser("ann");
        // Sent before tracking resumes, so it is not expected on the server.
        recognize(DetectedActivity.STILL, 90);
        allowLocation();
        success(DraneTec::resumeTracking);
        // Of the STILL results, the one at 30 is not sent and only one confident result becomes
        // "stop"; IN_VEHICLE at 70 is new and becomes "drive".
        recognize(DetectedActivity.STILL, 30);
        recognize(DetectedActivity.STILL, 80);
        recognize(DetectedActivity.STILL, 90);
        recognize(DetectedActivity.IN_VEHICLE, 70);
        waitFor(() -> api.server().getActivities(user.getId()).size() == 2);
        // After pausing, a WALKING result is not sent; the idle lets any send land before the
        // server is read.
        DraneTec.pauseTracking();
        recognize(DetectedActivity.WALKING, 90);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> types = new ArrayList<>();
        for (JsonObject activity : api.server().getActivities(user.getId())) {
            types.add(activity.get("type").getAsString());
        }
        assertEquals(List.of("stop", "drive"), types);
    }
}
