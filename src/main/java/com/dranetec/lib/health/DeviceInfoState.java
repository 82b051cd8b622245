/*
 * Builds a snapshot of the device, OS, time zone, SDK, host app and Play services versions, and
 * reports it only when it differs from the one stored in UserPreferences. getDeviceModelHealth
 * reads every value anew and compares it with equals against the saved section. On a change it
 * writes the whole DeviceHealth back with the new section, so the next call treats it as reported.
 */
package com.dranetec.lib.health;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

import java.util.TimeZone;

/**
 * The device, its system, the app, the SDK and Play services.
 */
public class DeviceInfoState {
    /**
     * Play services is looked up like any installed package to read its version.
     */
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final UserPreferences userPreferences;

    public DeviceInfoState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * The section as the device has it now, or null when it equals the one last reported; a new
     * one is saved as reported.
     */
    public DeviceHealth.DeviceInfoHealth getDeviceModelHealth() {
        DeviceHealth.DeviceInfoHealth health = new DeviceHealth.DeviceInfoHealth();
        health.deviceID = Utils.getDeviceId(context);
        health.model = Build.MODEL;
        health.manufacturer = Build.MANUFACTURER;
        health.osName = "Android";
        health.osVersion = Build.VERSION.RELEASE;
        health.timeZone = TimeZone.getDefault().getID();
        health.sdkVersion = BuildConfig.VERSION_NAME;
        health.appPackageName = context.getPackageName();
        // The app's own version is an empty string when its package gives no versionName.
        health.appVersion = versionName(context.getPackageName());
        health.playServicesVersion = versionName(PLAY_SERVICES_PACKAGE);
        // versionName returns a string, possibly empty, for any installed package. So Play
        // services without a version name still counts as present.
        health.hasPlayServices = health.playServicesVersion != null;

        DeviceHealth saved = userPreferences.getDeviceHealth();
        if (health.equals(saved.deviceInfoHealth)) {
            return null;
        }
        saved.deviceInfoHealth = health;
        // Saving before returning means a repeat call with nothing changed returns null.
        userPreferences.setDeviceHealth(saved);
        return health;
    }

    /**
     * Null when the package is not installed.
     */
    private String versionName(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
