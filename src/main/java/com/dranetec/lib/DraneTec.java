package com.dranetec.lib;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.UserParams;

import java.util.Date;
import java.util.List;

/**
 * Static facade over one shared DraneTecImpl. Every public method resolves the implementation
 * itself before delegating, so no call needs a setup step first, not even initialize.
 */
public class DraneTec {

    /**
     * The two request codes must stay distinct (0 and 1) so that a result handler comparing
     * against them can tell a location-permission result from a location-services result.
     */
    public final static int REQUEST_CODE_LOCATION_PERMISSION = 0;
    public final static int REQUEST_CODE_LOCATION_SERVICES = 1;

    /**
     * Shared by all static methods. It stays null until the first call or an injection.
     */
    private static DraneTecImpl draneTecImpl;

    /**
     * Assigns only while the field is still null. An instance set through injectDraneTecImpl is
     * kept, not replaced by getInstance.
     */
    private static void initializeDraneTecImpl() {
        if (draneTecImpl == null) {
            draneTecImpl = DraneTecImpl.getInstance();
        }
    }

    /**
     * Replaces the implementation for every later call. Passing null makes the next call fall back
     * to DraneTecImpl.getInstance().
     */
    static void injectDraneTecImpl(DraneTecImpl draneTecImpl) {
        DraneTec.draneTecImpl = draneTecImpl;
    }

    /**
     * Initialize the DraneTec with a Publishable Key
     *
     * @param context        Application context.
     * @param publishableKey to initialize the DraneTec
     */
    public static void initialize(Context context, String publishableKey) {
        // Resolving the implementation comes before delegating. The same two-step order repeats in
        // every method below.
        initializeDraneTecImpl();
        draneTecImpl.initialize(context, publishableKey);
    }

    /**
     * Gets or creates the user for the current device
     *
     * @param userParams - user params of user
     * @param callback   The callback that handles the response.
     */
    public static void getOrCreateUser(UserParams userParams, DraneTecCallback callback) {
        // A null userParams becomes an empty UserParams, so createUser never receives null from
        // this entry point.
        if (userParams == null) {
            userParams = new UserParams();
        }
        initializeDraneTecImpl();
        draneTecImpl.createUser(userParams, callback);
    }

    /**
     * Updates the user params of the user
     *
     * @param userParams
     * @param callback
     */
    public static void updateUser(UserParams userParams, DraneTecCallback callback) {
        // As in getOrCreateUser, null is replaced by an empty UserParams before delegating.
        if (userParams == null) {
            userParams = new UserParams();
        }
        initializeDraneTecImpl();
        draneTecImpl.updateUser(userParams, callback);
    }

    /**
     * checks location permissions is enabled or not?
     *
     * @return status of location permission enabled or not
     */
    public static boolean checkLocationPermission(Context context) {
        // The check itself goes through DraneTecUtils, not the implementation. Resolving still
        // happens, so this call creates the implementation on first use.
        initializeDraneTecImpl();
        return DraneTecUtils.isLocationPermissionAvailable(context);
    }

    /**
     * Request devices location permissions using this.
     *
     * @param activity from where you want to request permission
     */
    public static void requestPermissions(Activity activity) {
        initializeDraneTecImpl();
        draneTecImpl.requestPermissions(activity);
    }

    /**
     * requests location permissions using this.
     *
     * @param activity          from where you want to request permission
     * @param trackingTitle     title text for the permission request
     * @param placeholderAction placeholder action text for the permission request
     */
    public static void requestPermissions(Activity activity, String trackingTitle, String placeholderAction) {
        initializeDraneTecImpl();
        draneTecImpl.requestPermissions(activity, trackingTitle, placeholderAction);
    }

    /**
     * checks location services is enabled or not?
     *
     * @return status of location services enabled or not
     */
    public static boolean checkLocationServices(Context context) {
        // Like checkLocationPermission, the answer comes from DraneTecUtils; the implementation
        // is only resolved here.
        initializeDraneTecImpl();
        return DraneTecUtils.isLocationEnabled(context);
    }

    /**
     * You can request devices location services using this.
     *
     * @param activity from where you want to request location services
     */
    public static void requestLocationServices(Activity activity) {
        initializeDraneTecImpl();
        // No callback is passed, so callers of this overload get no completion notice.
        draneTecImpl.requestLocationServices(activity, null);
    }

    /**
     * Get most recent location of the device.
     *
     * @param callback The callback that handles the response.
     */
    public static void getCurrentLocation(DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getCurrentLocation(callback);
    }

    /**
     * Get most recent locally saved location
     */
    public static DraneTecLocation getSavedCurrentLocation() {
        initializeDraneTecImpl();
        return draneTecImpl.getSavedCurrentLocation();
    }

    public static void getETA(LatLng destination, VehicleType vehicleType, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getETA(destination, vehicleType, callback);
    }

    public static void resumeTracking(DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.resumeTracking(callback);
    }

    /**
     * Creates a mock action
     * @param actionParams - Params to create action
     * @param start - Start LatLng
     * @param end - End LatLng
     * @param callback - The callback that handles the response.
     */
    public static void createMockAction(ActionParams actionParams, LatLng start, LatLng end,
                                   DraneTecCallback callback) {
        // Three overloads differ only in the points given. This one passes both start and end.
        initializeDraneTecImpl();
        draneTecImpl.createMockAction(actionParams, start, end, callback);
    }

    /**
     * Creates a mock action
     * @param actionParams - Params to create action
     * @param start - Start LatLng
     * @param callback - The callback that handles the response.
     */
    public static void createMockAction(ActionParams actionParams, LatLng start,
                                   DraneTecCallback callback) {
        initializeDraneTecImpl();
        // Start point only; no end point is passed.
        draneTecImpl.createMockAction(actionParams, start, callback);
    }

    /**
     * Creates a mock action
     * @param actionParams - Params to create action
     * @param callback - The callback that handles the response.
     */
    public static void createMockAction(ActionParams actionParams,
                                   DraneTecCallback callback) {
        initializeDraneTecImpl();
        // Passes null for the start point, leaving it to the implementation.
        draneTecImpl.createMockAction(actionParams, null, callback);
    }

    /**
     * Creates action for the device
     *
     * @param actionParams - parameters to mUser to create action
     * @param callback     The callback that handles the response.
     */
    public static void createAction(ActionParams actionParams, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.createAction(actionParams, callback);
    }

    /**
     * Update to action for the device
     *
     * @param actionId     The actionId to modify
     * @param actionParams - parameters to mUser to create action
     * @param callback     The callback that handles the response.
     */
    public static void updateAction(String actionId, ActionParams actionParams, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.updateAction(actionId, actionParams, callback);
    }

    /**
     * Update Action place by collection id
     * @param collectionId
     * @param place
     * @param callback
     */
    public static void updateActionPlaceByCollectionId(String collectionId, Place place, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.updateActionPlaceByCollectionId(collectionId, place, callback);
    }

    /**
     * get Pending Actions of the current mUser
     *
     * @param callback The callback that handles the response.
     */
    public static void getPendingActions(DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getPendingActions(callback);
    }

    /**
     * get Action details for the actionId
     *
     * @param actionId actionId of the action
     * @param callback The callback that handles the response.
     */
    public static void getAction(String actionId, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getAction(actionId, callback);
    }

    public static void getActionForShortCode(String shortCode, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getActionForShortCode(shortCode, callback);
    }

    /**
     * get Action corresponding to unique Id
     *
     * @param uniqueId     placeholder unique id of the action which you assigned
     * @param collectionId collectionId of that action
     * @param callback     The callback that handles the response.
     */
    public static void getActionForUniqueId(String uniqueId, String collectionId, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getActionForUniqueId(uniqueId, collectionId, callback);
    }

    /**
     * get list actions corresponding to collectionId and unique Id
     *
     * @param collectionId Id of all actions of that collection
     * @param uniqueId     placeholder unique id of the action which you assigned
     * @param callback     The callback that handles the response
     */
    public static void getActionsForCollectionId(String collectionId, String uniqueId, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getActionsForCollectionId(collectionId, uniqueId, callback);
    }

    /**
     * dynamically adds action to tracking list (without interrupting current tracking) starts
     * tracking otherwise
     *
     * @param actionIds List of actions you are tracking
     * @param callback
     */
    public static void trackAction(List<String> actionIds, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.trackAction(actionIds, callback);
    }

    /**
     * By Unique id you can add one of the action of the places to tracking list without
     * interrupting the current tracking starts tracking otherwise
     *
     * @param uniqueId  you can track only one of the action created by uniqueId. This method will
     *                  add one action exists with given unique id to tracking
     * @param callback  The callback that handles the response
     */
    public static void trackActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.trackActionByUniqueId(uniqueId, callback);
    }

    /**
     * By collectionId you can add one of the action of the places to tracking list without
     * interrupting the current tracking starts tracking otherwise
     *
     * @param collectionId you can track only one of the action created by collectionId
     * @param callback     The callback that handles the response.
     */
    public static void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.trackActionByCollectionId(collectionId, callback);
    }

    /**
     * removes actions from the tracking list
     *
     * @param actionIds List of actions to remove
     */
    public static void removeActions(List<String> actionIds) {
        initializeDraneTecImpl();
        draneTecImpl.removeActions(actionIds);
    }

    /**
     * End the action
     *
     * @param actionId action you want to end.
     */
    public static void completeAction(String actionId) {
        initializeDraneTecImpl();
        draneTecImpl.completeAction(actionId);
    }

    /**
     * End the action using unique Id
     *
     * @param uniqueId of the action you want to end.
     */
    public static void completeActionWithUniqueId(String uniqueId) {
        initializeDraneTecImpl();
        draneTecImpl.completeActionWithUniqueId(uniqueId);
    }

    /**
     * To end an action in order
     *
     * @param actionId
     * @param callback
     */
    public static void completeActionInSync(String actionId, DraneTecCallback callback) {
        // Null or empty ids are rejected before the implementation is resolved, and
        // INVALID_ACTION_ID is reported through the callback. The callback must be non-null, or
        // this line throws NullPointerException.
        if (HTTextUtils.isEmpty(actionId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
            return;
        }
        initializeDraneTecImpl();
        // Only the action id is set. The unique id and the third argument are null, so the action
        // is identified by its id alone.
        draneTecImpl.completeActionInSync(actionId, null, null, callback);
    }

    /**
     * To end an action with uniqueID order
     *
     * @param uniqueId uniqueId of action
     * @param callback
     */
    public static void completeActionWithUniqueIdInSync(String uniqueId, DraneTecCallback callback) {
        // Same guard as completeActionInSync, reporting INVALID_UNIQUE_ID. The callback must also
        // be non-null here.
        if (HTTextUtils.isEmpty(uniqueId)) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_UNIQUE_ID));
            return;
        }
        initializeDraneTecImpl();
        // Mirror of completeActionInSync: the action id is null and only the unique id identifies
        // the action.
        draneTecImpl.completeActionInSync(null, uniqueId, null, callback);
    }

    /**
     * stops tracking on the device
     */
    public static void pauseTracking() {
        initializeDraneTecImpl();
        // No callback is passed, so the caller is not told when pausing finishes.
        draneTecImpl.pauseTracking(null);
    }

    /**
     * Ends the mock action with the given action id
     */
    public static void completeMockAction(String actionId) {
        initializeDraneTecImpl();
        draneTecImpl.completeMockAction(actionId);
    }

    /**
     * Ends the action with the given unique id
     */
    public static void completeMockActionWithUniqueId(String uniqueId) {
        initializeDraneTecImpl();
        draneTecImpl.completeActionWithUniqueId(uniqueId);
    }

    /**
     * returns the status of activity tracking is started or not on the device?
     *
     * @return true if tracking is on
     */
    public static boolean isTracking() {
        initializeDraneTecImpl();
        return draneTecImpl.isTracking();
    }

    /**
     * returns the status of mock activity being tracked or not on the device?
     *
     * @return true if mock tracking is on
     */
    public static boolean isMockTracking() {
        initializeDraneTecImpl();
        return draneTecImpl.isMockTracking();
    }

    /**
     * Disable persistent notification
     *
     * @param disable disable/ enable persistent notification
     */
    public static void disablePersistentNotification(boolean disable) {
        initializeDraneTecImpl();
        draneTecImpl.disablePersistentNotification(disable);
    }

    /**
     * Enable SDK logging
     *
     * @param logLevel LogLevel
     */
    public static void enableDebugLogging(int logLevel) {
        initializeDraneTecImpl();
        draneTecImpl.enableDebugLogging(logLevel);
    }

    public static void enableMockLocations(boolean enable) {
        initializeDraneTecImpl();
        draneTecImpl.enableMockLocations(enable);
    }

    /**
     * set custom service notification params
     *
     * @param serviceNotificationParams params of customized notification
     */
    public static boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
        initializeDraneTecImpl();
        return draneTecImpl.setServiceNotificationParams(serviceNotificationParams);
    }

    /**
     * clear service notification params
     */
    public static void clearServiceNotificationParams() {
        initializeDraneTecImpl();
        draneTecImpl.clearServiceNotificationParams();
    }

    /**
     * Get Publishable key
     */
    public static String getPublishableKey(Context context) {
        initializeDraneTecImpl();
        return draneTecImpl.getPublishableKey(context);
    }

    /**
     * get SDK userId for the device
     *
     * @return userId or null
     */
    public static String getUserId() {
        initializeDraneTecImpl();
        return draneTecImpl.getUserID();
    }

    /**
     * Fetch User details
     */
    public static void getUser(DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getUser(callback);
    }

    /**
     * get SDK Version name
     *
     * @return SDK versionName
     */
    public static String getSDKVersion() {
        initializeDraneTecImpl();
        return draneTecImpl.getSDKVersion();
    }

    /**
     * Get SDK Platform name
     *
     * @return DraneTec SDK platform
     */
    public static String getSDKPlatform() {
        initializeDraneTecImpl();
        return draneTecImpl.getSDKPlatform();
    }

    /**
     * Set SDK platform
     *
     * @param platform
     */
    public static void setSDKPlatform(String platform) {
        initializeDraneTecImpl();
        draneTecImpl.setSDKPlatform(platform);
    }

    public static ConsumerClient getConsumerClient() {
        initializeDraneTecImpl();
        return draneTecImpl.getConsumerClient();
    }

    public static void getPlaceline(Date date, DraneTecCallback callback) {
        initializeDraneTecImpl();
        draneTecImpl.getPlaceline(date, callback);
    }

    public static void pushDeviceLogs() {
        initializeDraneTecImpl();
        draneTecImpl.pushDeviceLogs();
    }

}
