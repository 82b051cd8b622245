package com.dranetec.lib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dranetec.api.DraneTecApiServer;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * For Robolectric tests of the SDK and of what uses it: starts the API replacement at the URL the
 * SDK is set to (dranetec.api.v1) before each test, initializes DraneTec with {@link #KEY}, and
 * stops the server after. It waits for callbacks while running the main looper, and does the host's
 * part of Play services (location permission, a fix handed to the tracking).
 */
public class ApiReplacementRule extends ExternalResource {
    public static final String KEY = "pk_test_share_my_location";
    private static final long TIMEOUT_MILLIS = 10000;

    private DraneTecApiServer server;

    @Override
    protected void before() throws Throwable {
        server = DraneTecApiServer.start(BuildConfig.CORE_API_BASE_URL_V1);
        DraneTec.initialize(RuntimeEnvironment.getApplication(), KEY);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public DraneTecApiServer server() {
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes the call with a callback and waits for its outcome: [success response, error].
     */
    private static Object[] outcome(Consumer<DraneTecCallback> call) {
        final Object[] outcome = new Object[2];
        final boolean[] told = new boolean[1];
        call.accept(new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                outcome[0] = response;
                told[0] = true;
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                outcome[1] = errorResponse;
                told[0] = true;
            }
        });
        waitFor(() -> told[0]);
        return outcome;
    }

    /**
     * The response object of a call that must succeed.
     */
    @SuppressWarnings("unchecked")
    public static <T> T success(Consumer<DraneTecCallback> call) {
        Object[] outcome = outcome(call);
        assertNull("error", outcome[1]);
        return (T) ((SuccessResponse) outcome[0]).getResponseObject();
    }

    /**
     * The error of a call that must fail.
     */
    public static ErrorResponse error(Consumer<DraneTecCallback> call) {
        Object[] outcome = outcome(call);
        assertNotNull("no error", outcome[1]);
        return (ErrorResponse) outcome[1];
    }

    /**
     * Grants fine location and turns the GPS provider on, as the user would.
     */
    public static void allowLocation() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Play services' part while tracking: hands a fix to the tracking's location service.
     */
    public static Location deliverLocation(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        DraneTecImpl.getInstance().getLocationService().onLocationChanged(location);
        return location;
    }

    /**
     * Play services' part: tells the transition service that the user entered this activity.
     */
    public static void deliverTransition(int activityType) {
        ActivityTransitionEvent event = new ActivityTransitionEvent(activityType, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0);
        Intent transitions = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(event)),
                transitions, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        Robolectric.buildIntentService(ActivityTransitionService.class, transitions).create().handleIntent();
    }
}
