package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device facts for request headers and user params, and the text and resource helpers of the views.
 */
public class Utils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The battery level (0 to 100) and whether the device charges, read from the sticky battery
     * broadcast; empty when there is none.
     */
    public static Map<String, String> getBatteryHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return headers;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            headers.put("Battery-Percentage", String.valueOf(level * 100 / scale));
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        headers.put("Battery-Charging", String.valueOf(plugged != 0));
        return headers;
    }

    /**
     * The id of the drawable with this name in the app's resources, 0 when there is none.
     */
    public static int getDrawableResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Meters shown in the given unit, "km" or else miles, with one decimal: 1530 m gives "1.5 km".
     */
    public static String getFormattedDistanceString(double distanceInMeters, String unit) {
        double distance = "km".equals(unit) ? distanceInMeters / 1000 : distanceInMeters / 1609.344;
        return String.format(Locale.US, "%.1f %s", distance, unit);
    }

    /**
     * Seconds shown as whole minutes, with hours from 60 minutes on: 3900 s gives "1 hr 5 min".
     */
    public static String getFormattedDurationString(double durationInSeconds) {
        long minutes = Math.round(durationInSeconds / 60);
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " hr " + (minutes % 60) + " min";
    }
}
