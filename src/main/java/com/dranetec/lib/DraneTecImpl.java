/*
 * Singleton holding the SDK's state: bind ties it to one application context and rebuilds
 * preferences, the HTTP client, the logging service and a main-thread handler, and every API call
 * before that fails with NOT_INITIALIZED. Requests are built by request from a relative path, and
 * the user id saved by createUser feeds the user-scoped paths. resumeTracking builds a
 * GoogleApiClient and a LocationService whose fixes reach locationUpdateListener, which saves and
 * posts them, while pauseTracking tears both down. Mock tracking feeds that same listener with
 * route points scheduled on the handler. The tracking flag, tracked action ids and the mock
 * session flag are shared through UserPreferences.
 */
package com.dranetec.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecPatchRequest;
import com.dranetec.lib.internal.common.network.DraneTecPostRequest;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.HTTPClient;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.HealthChangedListener;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.location.LocationService;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The SDK behind the DraneTec facade: one instance, bound to the application context given to
 * initialize. Calls to the DraneTec API answer on the main thread through the callback.
 */
public class DraneTecImpl {
    private static final String TAG = "DraneTecImpl";
    /**
     * Channel id used only on Android O and later, where the ongoing notification needs a channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.dranetec:Tracking";
    /**
     * One id is used for both notify and cancel, so each update replaces or removes the single
     * tracking notification.
     */
    private static final int NOTIFICATION_ID = 23101;
    /**
     * Token posted with every replay runnable, so removeCallbacksAndMessages(MOCK_REPLAY) drops
     * pending replay points without touching other handler work.
     */
    private static final Object MOCK_REPLAY = new Object();

    /**
     * Created lazily by getInstance.
     */
    private static DraneTecImpl draneTecImpl;

    /**
     * Created once per instance and not reset by bind, unlike the fields below.
     */
    private final ConsumerClient consumerClient = new ConsumerClient();
    private Context context;
    private UserPreferences userPreferences;
    private HTTPClient httpClient;
    private DraneTecLoggingService loggingService;
    private Handler handler;
    private GoogleApiClient googleApiClient;
    private LocationService locationService;
    /**
     * The last activity sent. It is cleared by pauseTracking and bind, so the first activity after
     * a resume is always sent.
     */
    private UserActivity lastActivity;
    /**
     * The action whose route is being replayed. Completing it by id or unique id ends the replay.
     */
    private Action mockAction;

    /**
     * Each fix that tracking or a mock replay accepts is saved and sent to the user's locations;
     * while tracking, the device's health is read again with it and its changes are sent.
     */
    private final LocationUpdateListener locationUpdateListener = new LocationUpdateListener() {
        @Override
        public void onLocationUpdate(Location location, String recordedAt) {
            DraneTecLocation draneTecLocation = new DraneTecLocation(location);
            // Saved before posting, so getSavedCurrentLocation sees the fix even when there is no
            // user to send it to.
            userPreferences.setLastLocation(draneTecLocation);
            sendToUser("locations/", draneTecLocation);
            // Mock replay fixes also arrive here, so a replay while paused posts locations but
            // reads no health.
            if (userPreferences.isTracking()) {
                new HealthDetector(context, userPreferences, healthChangedListener).saveDeviceHealth();
            }
        }
    };

    private final HealthChangedListener healthChangedListener = new HealthChangedListener() {
        @Override
        public void onHealthChanged(DeviceHealth deviceHealth) {
            sendToUser("health/", deviceHealth);
        }
    };

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DraneTecImpl getInstance() {
        if (draneTecImpl == null) {
            draneTecImpl = new DraneTecImpl();
        }
        return draneTecImpl;
    }

    /**
     * Binds the SDK to the application of this context; a new application starts from a fresh
     * state (its own preferences, network queue, scheduler and log job).
     */
    private synchronized void bind(Context context) {
        Context application = context.getApplicationContext();
        // Compared by identity: repeated calls from the same application, such as those from the
        // activity services, keep every field as it is.
        if (application == this.context) {
            return;
        }
        // Only reached on a change of application; on the first bind there is no client to stop.
        if (httpClient != null) {
            httpClient.stop();
        }
        this.context = application;
        userPreferences = new UserPreferences(application);
        httpClient = new HTTPClient();
        loggingService = new DraneTecLoggingService(application, userPreferences, new SmartScheduler(application));
        handler = new Handler(Looper.getMainLooper());
        // The tracking objects are reset, but the tracking flag in the new preferences is left
        // alone; resumeTracking rebuilds these objects when it is called.
        googleApiClient = null;
        locationService = null;
        lastActivity = null;
        mockAction = null;
    }

    void initialize(Context context, String publishableKey) {
        bind(context);
        // The key is stored before the log push time is set and the device log job is scheduled.
        userPreferences.setPublishableKey(publishableKey);
        loggingService.setLogPushTime();
        loggingService.initPostDeviceLogJob(false);
    }

    String getPublishableKey(Context context) {
        // Reads from a fresh UserPreferences of the given context, so it does not depend on
        // initialize having run.
        return new UserPreferences(context).getPublishableKey();
    }

    String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    String getSDKPlatform() {
        // Before initialize there are no preferences, so the default platform is returned.
        return userPreferences == null ? UserPreferences.DEFAULT_SDK_PLATFORM : userPreferences.getSDKPlatform();
    }

    void setSDKPlatform(String platform) {
        if (userPreferences != null) {
            userPreferences.setSDKPlatform(platform);
        }
    }

    void enableDebugLogging(int logLevel) {
        // HyperLog's level is static, so this works before initialize too.
        HyperLog.setLogLevel(logLevel);
    }

    void enableMockLocations(boolean enable) {
        if (userPreferences != null) {
            userPreferences.setMockLocationsAllowed(enable);
        }
    }

    ConsumerClient getConsumerClient() {
        return consumerClient;
    }

    /**
     * The LocationService of the current tracking, null while not tracking. Play services hands it
     * the device's fixes.
     */
    LocationService getLocationService() {
        return locationService;
    }

    // region Network

    private boolean isInitialized(DraneTecCallback callback) {
        // A null context means bind has never run, since bind is the only place that sets it. The
        // callback is optional here.
        if (context == null && callback != null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.NOT_INITIALIZED));
        }
        return context != null;
    }

    /**
     * The saved user id, or null after telling the callback why there is none.
     */
    private String userId(DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return null;
        }
        String userId = userPreferences.getUserId();
        // A null or empty id gives USER_ID_NOT_FOUND. In this class, createUser is the only place
        // that saves an id.
        if (HTTextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_FOUND));
            }
            return null;
        }
        return userId;
    }

    /**
     * Sends a request to the API (GET, POST or PATCH); failures go to the callback.
     */
    private <T> void request(int method, String path, Object body, Class<T> responseType,
                             HTNetworkResponse.Listener<T> listener, final DraneTecCallback callback) {
        // Paths are relative to the base URL, for example "users/" + id + "/".
        String url = BuildConfig.CORE_API_BASE_URL_V1 + path;
        HTNetworkResponse.ErrorListener errorListener = new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        DraneTecNetworkRequest.HTNetworkClient client = DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP;
        DraneTecNetworkRequest<T> request;
        // Any method other than GET and PATCH is sent as a POST. A GET carries no body.
        if (method == Request.Method.GET) {
            request = new DraneTecGetRequest<>(url, context, TAG, client, responseType, listener, errorListener);
        } else if (method == Request.Method.PATCH) {
            request = new DraneTecPatchRequest<>(url, context, TAG, client, body, responseType, listener, errorListener);
        } else {
            request = new DraneTecPostRequest<>(url, context, TAG, client, body, responseType, listener, errorListener);
        }
        // Asynchronous: the listener or error listener fires when the answer arrives.
        httpClient.execute(request);
    }

    /**
     * Hands the parsed answer to the callback, if any.
     */
    private static <T> HTNetworkResponse.Listener<T> success(final DraneTecCallback callback) {
        return new HTNetworkResponse.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(response));
                }
            }
        };
    }

    /**
     * Hands an answered list of actions to the callback as a List, or only its first action (none
     * is ACTION_NOT_FOUND).
     */
    private static HTNetworkResponse.Listener<Action[]> actions(final DraneTecCallback callback, final boolean first) {
        return new HTNetworkResponse.Listener<Action[]>() {
            @Override
            public void onResponse(Action[] actions) {
                // The callback is not null-checked here, so callers of actions must pass one.
                // first=false answers with the whole array as a List. first=true answers
                // ACTION_NOT_FOUND for an empty array, otherwise only element 0.
                if (!first) {
                    callback.onSuccess(new SuccessResponse(Arrays.asList(actions)));
                } else if (actions.length == 0) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.ACTION_NOT_FOUND));
                } else {
                    callback.onSuccess(new SuccessResponse(actions[0]));
                }
            }
        };
    }

    /**
     * The path with the given query parameters; those with a null value are left out.
     */
    private static String query(String path, String... keysAndValues) {
        StringBuilder url = new StringBuilder(path);
        // Arguments must come in key/value pairs; an odd count reads past the end on the last key.
        // For example, query("actions/", "unique_id", "a b", "collection_id", null) gives
        // "actions/?unique_id=a%20b".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                // The first parameter actually added gets '?' and every later one '&', so a
                // skipped null pair does not leave a stray separator.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(keysAndValues[i]).append('=')
                        .append(Uri.encode(keysAndValues[i + 1]));
            }
        }
        return url.toString();
    }

    private static String toText(LatLng latLng) {
        // For example, (12.5, 77.25) gives "12.5,77.25"; null gives null, which query then leaves
        // out.
        return latLng == null ? null : latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Posts data of the device's user (a location, an activity, a health section) when there is a
     * user; a failure is only logged.
     */
    private void sendToUser(String path, Object data) {
        // There is no isInitialized check: every caller in this class runs after bind has set
        // userPreferences.
        String userId = userPreferences.getUserId();
        if (!HTTextUtils.isEmpty(userId)) {
            request(Request.Method.POST, "users/" + userId + "/" + path, data, JsonObject.class, success(null), null);
        }
    }

    // endregion

    // region User

    void createUser(UserParams userParams, final DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return;
        }
        request(Request.Method.POST, "users/", userParams, User.class, new HTNetworkResponse.Listener<User>() {
            @Override
            public void onResponse(User user) {
                // The id is saved before the callback runs, so calls made from onSuccess, such as
                // resumeTracking, find the user. The callback must not be null.
                userPreferences.setUserId(user.getId());
                callback.onSuccess(new SuccessResponse(user));
            }
        }, callback);
    }

    void updateUser(UserParams userParams, DraneTecCallback callback) {
        // userId has already reported a missing initialization or user to the callback when it
        // returns null.
        String userId = userId(callback);
        if (userId != null) {
            request(Request.Method.PATCH, "users/" + userId + "/", userParams, User.class, success(callback), callback);
        }
    }

    void getUser(DraneTecCallback callback) {
        String userId = userId(callback);
        if (userId != null) {
            request(Request.Method.GET, "users/" + userId + "/", null, User.class, success(callback), callback);
        }
    }

    String getUserID() {
        return userPreferences == null ? null : userPreferences.getUserId();
    }

    // endregion

    // region Permission, location services and current location

    void requestPermissions(Activity activity) {
        // Only fine location is requested. The result comes back to the activity's
        // onRequestPermissionsResult with REQUEST_CODE_LOCATION_PERMISSION.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                DraneTec.REQUEST_CODE_LOCATION_PERMISSION);
    }

    void requestPermissions(final Activity activity, String trackingTitle, String placeholderAction) {
        // Explains the request first; cancel only closes the dialog and requests nothing.
        new AlertDialog.Builder(activity)
                .setTitle(trackingTitle)
                .setMessage(placeholderAction)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void requestLocationServices(Activity activity, DraneTecCallback callback) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                DraneTec.REQUEST_CODE_LOCATION_SERVICES);
        if (callback != null) {
            // Success comes right after the settings screen is launched, not when the user
            // returns. The answer is the request code, whose result arrives in the activity's
            // onActivityResult.
            callback.onSuccess(new SuccessResponse(DraneTec.REQUEST_CODE_LOCATION_SERVICES));
        }
    }

    /**
     * The latest fix any enabled provider of the device knows, saved; the answer is a Location.
     */
    @SuppressLint("MissingPermission")
    void getCurrentLocation(DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return;
        }
        if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
            // Once initialized, the callback is used without a null check, so it must not be null.
            callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_PERMISSION_NOT_GRANTED));
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        // Only enabled providers are asked. The newest fix by time wins: with gps at time 1000 and
        // network at 2000, the network fix is chosen.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        if (latest == null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_NOT_AVAILABLE));
            return;
        }
        userPreferences.setLastLocation(new DraneTecLocation(latest));
        callback.onSuccess(new SuccessResponse(latest));
    }

    DraneTecLocation getSavedCurrentLocation() {
        DraneTecLocation location = userPreferences == null ? null : userPreferences.getLastLocation();
        // Returns an empty DraneTecLocation rather than null; createMockAction then finds its
        // LatLng null.
        return location == null ? new DraneTecLocation() : location;
    }

    // endregion

    // region Tracking

    /**
     * Needs a user and the location permission. Starts the location service (its updates begin
     * once Play services connects), reports the device's health and shows the notification.
     */
    void resumeTracking(DraneTecCallback callback) {
        // The user and the permission are checked before the flag is set, so a failed resume
        // leaves the tracking flag unchanged.
        if (userId(callback) == null) {
            return;
        }
        if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
            if (callback != null) {
                callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_PERMISSION_NOT_GRANTED));
            }
            return;
        }
        userPreferences.setTracking(true);
        // A repeated resume reuses the running service and client, but still refreshes health and
        // the notification and answers success.
        if (locationService == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // pauseTracking may have cleared locationService by the time the
                            // connection is reported.
                            if (locationService != null) {
                                locationService.startUpdates();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .build();
            locationService = new LocationService(context, userPreferences, googleApiClient,
                    locationUpdateListener, CollectionControl.getDefault());
            // connect is asynchronous; location updates start only in onConnected.
            googleApiClient.connect();
        }
        // Health is read at once here, without waiting for a first fix.
        new HealthDetector(context, userPreferences, healthChangedListener).saveDeviceHealth();
        // Runs after the flag is set to true, since updateNotification reads it to decide between
        // showing and cancelling.
        updateNotification();
        HyperLog.i(TAG, "Tracking resumed");
        if (callback != null) {
            callback.onSuccess(new SuccessResponse(true));
        }
    }

    void pauseTracking(DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return;
        }
        if (locationService != null) {
            // Location and activity updates are removed before the client they were registered on
            // is disconnected.
            locationService.stopUpdates();
            locationService.removeActivityUpdates();
            googleApiClient.disconnect();
            locationService = null;
            googleApiClient = null;
        }
        // Set to false before updateNotification so the notification is cancelled.
        userPreferences.setTracking(false);
        lastActivity = null;
        updateNotification();
        HyperLog.i(TAG, "Tracking paused");
        if (callback != null) {
            callback.onSuccess(new SuccessResponse(false));
        }
    }

    boolean isTracking() {
        return userPreferences != null && userPreferences.isTracking();
    }

    /**
     * An activity from Play services: sent while tracking, when it differs from the last one.
     */
    synchronized void onActivityChanged(Context context, UserActivity activity) {
        // Binding here lets the activity services call this even when initialize has not run in
        // their process. Both methods lock on this instance.
        bind(context);
        if (!userPreferences.isTracking() || activity.equals(lastActivity)) {
            return;
        }
        lastActivity = activity;
        sendToUser("activities/", activity);
    }

    /**
     * Shows the ongoing tracking notification while tracking, unless it is disabled, with the
     * service notification params when set; removes it otherwise.
     */
    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled while not tracking or when disabled, so each settings change only needs to
        // call this method.
        if (!userPreferences.isTracking() || userPreferences.isPersistentNotificationDisabled()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a channel is required. It is created on each update, and recreating
            // an existing channel with the same values has no effect.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.dranetec_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        ServiceNotificationParams params = userPreferences.getServiceNotificationParams();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(params != null && params.getSmallIcon() != 0 ? params.getSmallIcon() : android.R.drawable.ic_menu_mylocation)
                .setContentTitle(params != null ? params.getContentTitle() : context.getString(R.string.dranetec_notification_title))
                .setContentText(params != null ? params.getContentText() : context.getString(R.string.dranetec_notification_text));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    void disablePersistentNotification(boolean disable) {
        if (isInitialized(null)) {
            userPreferences.setPersistentNotificationDisabled(disable);
            updateNotification();
        }
    }

    /**
     * Takes params with a title; false for others.
     */
    boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
        // A title is required because updateNotification takes the title from the params whenever
        // params are set.
        if (!isInitialized(null) || serviceNotificationParams == null
                || HTTextUtils.isEmpty(serviceNotificationParams.getContentTitle())) {
            return false;
        }
        userPreferences.setServiceNotificationParams(serviceNotificationParams);
        updateNotification();
        return true;
    }

    void clearServiceNotificationParams() {
        if (isInitialized(null)) {
            // With params cleared, updateNotification falls back to the default title and text
            // strings.
            userPreferences.setServiceNotificationParams(null);
            updateNotification();
        }
    }

    // endregion

    // region Actions

    /**
     * Params without a user get the device's user.
     */
    void createAction(ActionParams actionParams, DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return;
        }
        if (HTTextUtils.isEmpty(actionParams.getUserId())) {
            // Writes into the caller's params object; when no user is saved either, the id stays
            // empty.
            actionParams.setUserId(userPreferences.getUserId());
        }
        request(Request.Method.POST, "actions/", actionParams, Action.class, success(callback), callback);
    }

    void updateAction(String actionId, ActionParams actionParams, DraneTecCallback callback) {
        // The callback must not be null. The id is checked before initialization, so an empty id
        // is reported even before initialize.
        if (HTTextUtils.isEmpty(actionId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
        } else if (isInitialized(callback)) {
            // The id is URL-encoded because it becomes a path segment.
            request(Request.Method.PATCH, "actions/" + Uri.encode(actionId) + "/", actionParams, Action.class, success(callback), callback);
        }
    }

    /**
     * The answer is the list of the collection's actions, each now expected at the place.
     */
    void updateActionPlaceByCollectionId(String collectionId, Place place, DraneTecCallback callback) {
        if (isInitialized(callback)) {
            // The body is {"expected_place": place}. A null collectionId leaves the parameter out,
            // so the PATCH goes to "actions/" with no filter.
            request(Request.Method.PATCH, query("actions/", "collection_id", collectionId), Collections.singletonMap("expected_place", place),
                    Action[].class, actions(callback, false), callback);
        }
    }

    void getAction(String actionId, DraneTecCallback callback) {
        if (HTTextUtils.isEmpty(actionId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
        } else if (isInitialized(callback)) {
            request(Request.Method.GET, "actions/" + Uri.encode(actionId) + "/", null, Action.class, success(callback), callback);
        }
    }

    void getActionForShortCode(String shortCode, DraneTecCallback callback) {
        if (HTTextUtils.isEmpty(shortCode)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.ACTION_NOT_FOUND));
        } else if (isInitialized(callback)) {
            request(Request.Method.GET, query("actions/", "short_code", shortCode), null, Action[].class, actions(callback, true), callback);
        }
    }

    void getActionForUniqueId(String uniqueId, String collectionId, DraneTecCallback callback) {
        if (HTTextUtils.isEmpty(uniqueId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_UNIQUE_ID));
        } else if (isInitialized(callback)) {
            // A null collectionId is left out of the query, so only the unique id filters the
            // lookup.
            request(Request.Method.GET, query("actions/", "unique_id", uniqueId, "collection_id", collectionId), null,
                    Action[].class, actions(callback, true), callback);
        }
    }

    void getActionsForCollectionId(String collectionId, String uniqueId, DraneTecCallback callback) {
        if (isInitialized(callback)) {
            request(Request.Method.GET, query("actions/", "collection_id", collectionId, "unique_id", uniqueId), null,
                    Action[].class, actions(callback, false), callback);
        }
    }

    /**
     * The user's actions that have not finished.
     */
    void getPendingActions(DraneTecCallback callback) {
        String userId = userId(callback);
        if (userId != null) {
            // For user "u1" the path is "actions/?user_id=u1&pending=true".
            request(Request.Method.GET, query("actions/", "user_id", userId, "pending", "true"), null,
                    Action[].class, actions(callback, false), callback);
        }
    }

    void trackAction(List<String> actionIds, DraneTecCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("action_ids", actionIds);
        track(body, callback);
    }

    void trackActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        track(Collections.<String, Object>singletonMap("unique_id", uniqueId), callback);
    }

    void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        track(Collections.<String, Object>singletonMap("collection_id", collectionId), callback);
    }

    /**
     * The server starts the matching actions for the user; they join the tracked actions, and
     * tracking resumes when it is off. The answer is the list of those actions.
     */
    private void track(Map<String, Object> selection, final DraneTecCallback callback) {
        String userId = userId(callback);
        if (userId == null) {
            return;
        }
        // Copied because the selections of the two callers above are immutable singleton maps, and
        // user_id must be added.
        Map<String, Object> body = new HashMap<>(selection);
        body.put("user_id", userId);
        request(Request.Method.POST, "actions/track/", body, Action[].class, new HTNetworkResponse.Listener<Action[]>() {
            @Override
            public void onResponse(final Action[] actions) {
                // The set is read, extended and written back. Ids already present stay once.
                Set<String> tracked = userPreferences.getTrackedActionIds();
                for (Action action : actions) {
                    tracked.add(action.getId());
                }
                userPreferences.setTrackedActionIds(tracked);
                final SuccessResponse response = new SuccessResponse(Arrays.asList(actions));
                // When already tracking, the list is answered at once. Otherwise the answer waits
                // for resumeTracking, whose error, such as a missing permission, is passed on,
                // while the actions remain in the tracked set.
                if (isTracking()) {
                    callback.onSuccess(response);
                    return;
                }
                resumeTracking(new DraneTecCallback() {
                    @Override
                    public void onSuccess(SuccessResponse ignored) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        callback.onError(errorResponse);
                    }
                });
            }
        }, callback);
    }

    void removeActions(List<String> actionIds) {
        if (isInitialized(null)) {
            Set<String> tracked = userPreferences.getTrackedActionIds();
            // Only the local set changes; no request is sent, and ids not in the set are ignored.
            tracked.removeAll(actionIds);
            userPreferences.setTrackedActionIds(tracked);
        }
    }

    void completeAction(String actionId) {
        completeActionInSync(actionId, null, null, null);
    }

    void completeActionWithUniqueId(String uniqueId) {
        completeActionInSync(null, uniqueId, null, null);
    }

    /**
     * Completes the actions with this id, unique id and collection id (those given); they leave
     * the tracked actions, and the mock replay ends when they name its action. The answer is the
     * first of them.
     */
    void completeActionInSync(String actionId, String uniqueId, String collectionId, final DraneTecCallback callback) {
        if (!isInitialized(callback)) {
            return;
        }
        // equals on a null actionId is false, so a match by unique id alone still works. The
        // replay stops before the server answers, even if the completion fails.
        if (mockAction != null && (mockAction.getId().equals(actionId)
                || (uniqueId != null && uniqueId.equals(mockAction.getUniqueId())))) {
            endMock();
        }
        Map<String, String> body = new HashMap<>();
        body.put("action_id", actionId);
        body.put("unique_id", uniqueId);
        body.put("collection_id", collectionId);
        request(Request.Method.POST, "actions/complete/", body, Action[].class, new HTNetworkResponse.Listener<Action[]>() {
            @Override
            public void onResponse(Action[] actions) {
                Set<String> tracked = userPreferences.getTrackedActionIds();
                for (Action action : actions) {
                    tracked.remove(action.getId());
                }
                userPreferences.setTrackedActionIds(tracked);
                if (callback != null) {
                    // Reuses actions with first=true, so the answer is the first completed action,
                    // or ACTION_NOT_FOUND when none was completed.
                    actions(callback, true).onResponse(actions);
                }
            }
        }, callback);
    }

    // endregion

    // region Mock tracking

    void createMockAction(ActionParams actionParams, LatLng start, DraneTecCallback callback) {
        createMockAction(actionParams, start, null, callback);
    }

    /**
     * Creates the action, then replays the server's route from start (the saved location when
     * null) to end (the action's expected place when null) as the device's locations, at the
     * route's pace. The answer is the action.
     */
    void createMockAction(ActionParams actionParams, LatLng start, final LatLng end, final DraneTecCallback callback) {
        if (userId(callback) == null) {
            return;
        }
        if (start == null) {
            // getSavedCurrentLocation never returns null, but its LatLng is null when no location
            // was saved, which the next check reports.
            start = getSavedCurrentLocation().getLatLng();
        }
        if (start == null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.LOCATION_NOT_AVAILABLE));
            return;
        }
        // Final copy of start for use inside the callback.
        final LatLng origin = start;
        createAction(actionParams, new DraneTecCallback() {
            @Override
            public void onSuccess(final SuccessResponse response) {
                final Action action = (Action) response.getResponseObject();
                // The comma is encoded as well, for example
                // "actions/a1/mock_locations/?origin=12.5%2C77.25"; a null end omits destination.
                String path = query("actions/" + action.getId() + "/mock_locations/",
                        "origin", toText(origin), "destination", toText(end));
                request(Request.Method.GET, path, null, MockLocations.class, new HTNetworkResponse.Listener<MockLocations>() {
                    @Override
                    public void onResponse(MockLocations mockLocations) {
                        // Set before the replay starts, so completing this action during the
                        // replay can end it.
                        mockAction = action;
                        replay(mockLocations.processTimeAwarePolyline().coordinates);
                        callback.onSuccess(response);
                    }
                }, callback);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError(errorResponse);
            }
        });
    }

    /**
     * Hands each point to the tracking listener as a fix, as far from now as it is from the first.
     */
    private void replay(List<GPXLog> points) {
        // A new replay drops the pending points of any earlier one. The session flag is set even
        // for an empty route, so isMockTracking stays true until endMock.
        handler.removeCallbacksAndMessages(MOCK_REPLAY);
        userPreferences.setMockSession(true);
        if (points.isEmpty()) {
            return;
        }
        // Delays are measured from the first point: points at 10:00:00, 10:00:05 and 10:00:12 run
        // at now, now+5000 ms and now+12000 ms of uptime, on the main thread.
        long start = points.get(0).getTime().getTime();
        for (final GPXLog point : points) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    Location location = new Location("mock");
                    location.setLatitude(point.getLatLng().latitude);
                    location.setLongitude(point.getLatLng().longitude);
                    // The fix keeps the point's recorded time, not the moment it is replayed.
                    location.setTime(point.getTime().getTime());
                    // Goes through the same listener as real fixes, so each point is saved and
                    // posted the same way.
                    locationUpdateListener.onLocationUpdate(location, DateTimeUtility.getFormattedTime(point.getTime()));
                }
            }, MOCK_REPLAY, SystemClock.uptimeMillis() + point.getTime().getTime() - start);
        }
    }

    void completeMockAction(String actionId) {
        if (isInitialized(null)) {
            // Stops any replay before requesting completion, whichever action id is given.
            endMock();
            completeAction(actionId);
        }
    }

    private void endMock() {
        handler.removeCallbacksAndMessages(MOCK_REPLAY);
        userPreferences.setMockSession(false);
        mockAction = null;
    }

    boolean isMockTracking() {
        return userPreferences != null && userPreferences.isMockSession();
    }

    // endregion

    // region ETA, placeline, logs

    /**
     * The answer is the server's JSON: duration (seconds) and distance (meters) from the user's
     * last location to the destination.
     */
    void getETA(LatLng destination, VehicleType vehicleType, DraneTecCallback callback) {
        String userId = userId(callback);
        if (userId != null) {
            // A null vehicle type or destination is left out of the query.
            request(Request.Method.GET, query("users/" + userId + "/eta/", "destination", toText(destination),
                    "vehicle_type", vehicleType == null ? null : vehicleType.toString()), null,
                    JsonObject.class, success(callback), callback);
        }
    }

    /**
     * The user's placeline of the local day of this date (today when null).
     */
    void getPlaceline(Date date, DraneTecCallback callback) {
        String userId = userId(callback);
        if (userId != null) {
            // Locale.US keeps the digits ASCII. The formatter uses the device's default time zone,
            // which makes the day a local day.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date == null ? new Date() : date);
            request(Request.Method.GET, query("users/" + userId + "/placeline/", "date", day), null,
                    PlacelineDataModel.class, success(callback), callback);
        }
    }

    void pushDeviceLogs() {
        if (isInitialized(null)) {
            // Only pushes once initialize has created the logging service.
            loggingService.pushCachedDeviceLogToServer();
        }
    }

    // endregion
}
