/*
 * Drives three Google Play services feeds for the SDK: fused location polling, periodic activity
 * recognition and activity-transition updates, all built on the context, GoogleApiClient,
 * preferences and collection controls held by BaseLocationService. startUpdates must be called
 * after the client connects for polling to register; an unconnected client only logs a warning.
 * Each fix that reaches onLocationChanged is filtered (missing or zero coordinates, disallowed
 * mock locations) and then forwarded to the LocationUpdateListener with the current device time.
 * stopUpdates only halts location polling, so activity recognition and transitions keep running
 * until removeActivityUpdates is called. The mActivityTransitionRequested flag is shared between
 * the start and remove paths and is written from asynchronous task callbacks.
 */
package com.dranetec.lib.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.ActivityRecognitionService;
import com.dranetec.lib.ActivityTransitionService;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.listeners.LocationUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends BaseLocationService implements LocationListener {

    /**
     * Constants
     */
    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Tracks whether transition updates are registered; it becomes true only in the asynchronous
     * success callback and is cleared on failure or removal, which lets startUpdates re-request
     * after either.
     */
    boolean mActivityTransitionRequested;

    /**
     * Models
     */
    private LocationRequest mLocationRequest;

    /**
     * Constructor
     */
    public LocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient, LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        super(context, userPreferences, googleApiClient, locationUpdateListener, sdkControls);
    }

    @Override
    public void startUpdates() {
        // A missing client stops everything, including the transition request, even though that
        // request goes through ActivityRecognition.getClient(context) rather than this client.
        if (mGoogleApiClient == null) {
            return;
        }
        // Location polling is started first, then recognition, then transitions; each step catches
        // or logs its own failures, so one failing does not block the next.
        startLocationPolling();
        startActivityRecognition();
        // Skipped when a previous request already succeeded, so repeated startUpdates calls do not
        // stack transition registrations; while a request is still pending the flag is false and
        // another request is sent.
        if (!mActivityTransitionRequested)
            requestActivityTransitionUpdates(context);
    }

    @SuppressLint("MissingPermission")
    private void startLocationPolling() {
        try {
            // The request is rebuilt on every start so changed frequency or displacement settings
            // from the collection controls take effect on restart.
            createLocationRequest();
            if (mGoogleApiClient.isConnected()) {
                // Checks run in order: client connected, device location enabled, then permission;
                // only when all pass are updates requested, and each failure is logged with a
                // different level and message.
                if (DraneTecUtils.isLocationEnabled(context)) {
                    if (DraneTecUtils.isLocationPermissionAvailable(context)) {
                        // Passing this as the LocationListener routes every fix into
                        // onLocationChanged below.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                        HyperLog.i(TAG, "FusedLocation Updates Initiated!");
                    } else
                        HyperLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
                } else {
                    HyperLog.e(TAG, "Could not initiate startLocationPolling: " +
                            "locationEnabled: " + DraneTecUtils.isLocationEnabled(context));
                }
            } else {
                HyperLog.w(TAG, "GoogleAPIClient not connected yet. Retrying to connect");
            }
        } catch (Exception e) {
            // Any exception, including a SecurityException from a revoked permission, is logged
            // and swallowed, so the caller never sees a failure here.
            HyperLog.e(TAG, "Exception occurred while startLocationPolling: " + e.getMessage());
        }
    }

    /**
     * Request Transition Updates
     * Start listening to activity transitions.
     */
    private void requestActivityTransitionUpdates(Context context) {
        // A null request means the builder threw and the error is already logged; in that case no
        // registration is attempted and the flag stays unchanged.
        ActivityTransitionRequest request = buildTransitionRequest();
        if (request != null) {
            // The same service component and request code 0 are used when removing, so
            // removeActivityTransitionUpdates can target this registration.
            final PendingIntent pendingIntent = getActivityTransitionPendingIntent();
            HyperLog.i(TAG, "Setting Task to request Activity Transition Updates: ");
            Task<Void> task = ActivityRecognition.getClient(context)
                    .requestActivityTransitionUpdates(request, pendingIntent);

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    mActivityTransitionRequested = true;
                    HyperLog.i(TAG, "Request Activity Transition Updates: Successfully");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    mActivityTransitionRequested = false;
                    HyperLog.exception(TAG, "Request Activity Transition Updates: Failure ", e);
                }
            });
        }
    }

    /**
     * Removes request for Activity Transition updates
     */
    private void removeActivityTransitionUpdates(Context context) {
        // Cleared immediately rather than on success, so a following startUpdates re-registers
        // even if the removal task has not finished.
        mActivityTransitionRequested = false;
        final PendingIntent pendingIntent = getActivityTransitionPendingIntent();
        HyperLog.i(TAG, "Setting Task to Remove Activity Transition Updates: ");
        Task<Void> task = ActivityRecognition.getClient(context)
                .removeActivityTransitionUpdates(pendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The PendingIntent is cancelled only after Play services confirms removal, so it
                // is not invalidated while still registered.
                pendingIntent.cancel();
                HyperLog.i(TAG, "Remove Activity Transition Updates: Successfully ");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HyperLog.exception(TAG, "Remove Activity Transition Updates: Failure ", e);
            }
        });
    }

    /**
     * Build the request object
     * ActivityRecognitionRequest object requires at least one ActivityTransition specified.
     * Creates and return the ActivityRecognitionRequest object
     */
    private ActivityTransitionRequest buildTransitionRequest() {
        // Registers both ENTER and EXIT for six activity types (IN_VEHICLE, STILL, WALKING,
        // RUNNING, ON_BICYCLE, ON_FOOT), twelve transitions in total; the request must contain at
        // least one.
        List<ActivityTransition> transitions = new ArrayList<>();
        try {
            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.IN_VEHICLE)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.IN_VEHICLE)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.STILL)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.STILL)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.WALKING)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.WALKING)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.RUNNING)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.RUNNING)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_BICYCLE)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_BICYCLE)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_FOOT)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_FOOT)
                            .setActivityTransition(
                                    ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());
        } catch (Exception e) {
            // Any builder exception discards the whole list, so a request with only some
            // transitions is never created.
            HyperLog.exception(TAG, e);
            return null;
        }

        return new ActivityTransitionRequest(transitions);
    }

    /**
     * Start Activity Recognition Updates
     */
    private void startActivityRecognition() {
        try {
            // The activity frequency is in seconds and the API expects milliseconds, e.g. 10
            // becomes 10000 ms between detections.
            long detectionInterval = sdkControls.getActivityFrequency() * 1000;
            // Results are delivered to ActivityRecognitionService through the PendingIntent rather
            // than to this object.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, detectionInterval,
                    getActivityRecognitionPendingIntent());
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while startActivityRecognition: " + e);
        }
    }


    /**
     * Receive the location update and pass valid, non-mock locations to the listener
     */
    @Override
    public void onLocationChanged(Location location) {
        // A latitude or longitude of exactly 0 is treated as invalid and dropped along with null
        // fixes.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            HyperLog.e(TAG, "Invalid Location received in onLocationChanged: " + (location == null ? "null" : location.toString()));
            return;
        }
        // Mock fixes are dropped unless the user preferences allow them; the mock check is not run
        // when they are allowed.
        if (!userPreferences.areMockLocationsAllowed() && DraneTecUtils.isMockLocation(location)){
            // The rejection is written both to Logcat and to HyperLog.
            Log.e(TAG, "Mock Location Removed: " + location);
            HyperLog.e(TAG, "Mock Location Removed: " + location);
            return;
        }
        HyperLog.i(TAG, "Location Changed: " + location.toString());
        // The timestamp is the device clock at delivery, not the time stored in the Location.
        locationUpdateListener.onLocationUpdate(location, DateTimeUtility.getCurrentTime());
    }


    @Override
    public void stopUpdates() {
        if (mGoogleApiClient == null) {
            return;
        }
        // Only location polling is stopped here; activity recognition and transitions continue
        // until removeActivityUpdates runs.
        stopLocationPolling();
    }

    @Override
    public void removeActivityUpdates() {
        try {
            stopActivityRecognition();
            // Without a context the transition removal is skipped, though recognition updates are
            // still removed first.
            if (context != null) {
                removeActivityTransitionUpdates(context);
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "removeActivityUpdates: ", e);
        }
    }

    private void stopLocationPolling() {
        try {
            // Removal happens only while connected; on a disconnected client this does nothing.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopLocationPolling: " + e);
        }
    }

    private void stopActivityRecognition() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityRecognitionPendingIntent());
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopActivityRecognition: " + e);
        }
    }

    /**
     * The existing LocationRequest is reused and its settings overwritten; e.g. a location
     * frequency of 30 s gives a 30000 ms interval and a 9990 ms fastest interval, roughly a third
     * of it.
     */
    private void createLocationRequest() {
        if (mLocationRequest == null)
            mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(sdkControls.getLocationFrequency() * 1000);
        mLocationRequest.setFastestInterval(sdkControls.getLocationFrequency() * 333);
        // The smallest displacement is in metres, so fixes closer than this to the last one are
        // not delivered.
        mLocationRequest.setSmallestDisplacement(sdkControls.getLocationDisplacement());
    }

    private PendingIntent getActivityRecognitionPendingIntent() {
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each call,
        // which is what lets the stop path remove the registration made at start.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getActivityTransitionPendingIntent() {
        Intent intent = new Intent(context, ActivityTransitionService.class);
        // Differs from the recognition intent only by its target service, which keeps the two
        // registrations distinct despite sharing request code 0.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
