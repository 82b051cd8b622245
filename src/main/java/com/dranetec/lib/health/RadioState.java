package com.dranetec.lib.health;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;

/**
 * The device's network: its type, whether it is connected, the operator, and when it last
 * connected and disconnected.
 */
public class RadioState {
    private final Context context;
    private final UserPreferences userPreferences;

    public RadioState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * The section as the device has it now, or null when it equals the one last reported; a new
     * one is saved as reported. A change of state is stamped with the current time.
     */
    public DeviceHealth.RadioHealth getRadioHealth() {
        DeviceHealth saved = userPreferences.getDeviceHealth();
        DeviceHealth.RadioHealth health = new DeviceHealth.RadioHealth();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        health.networkState = connected ? "connected" : "disconnected";
        health.networkType = !connected ? "none" : networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        health.networkOperator = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        if (saved.radioHealth != null) {
            health.lastNetworkConnectedAt = saved.radioHealth.lastNetworkConnectedAt;
            health.lastNetworkDisconnectedAt = saved.radioHealth.lastNetworkDisconnectedAt;
        }
        if (saved.radioHealth == null || !health.networkState.equals(saved.radioHealth.networkState)) {
            if (connected) {
                health.lastNetworkConnectedAt = DateTimeUtility.getCurrentTime();
            } else {
                health.lastNetworkDisconnectedAt = DateTimeUtility.getCurrentTime();
            }
        }

        if (health.equals(saved.radioHealth)) {
            return null;
        }
        saved.radioHealth = health;
        userPreferences.setDeviceHealth(saved);
        return health;
    }
}
