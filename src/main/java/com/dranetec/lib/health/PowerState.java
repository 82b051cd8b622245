/*
 * Reads battery level, charge status, power source and battery saver, then reports them only when
 * they differ from the section UserPreferences last stored. Battery values come from the sticky
 * ACTION_BATTERY_CHANGED broadcast, read by registering a null receiver, so no receiver stays
 * registered. A changed snapshot is written back into the saved DeviceHealth before it is
 * returned.
 */
package com.dranetec.lib.health;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.dranetec.lib.internal.common.util.UserPreferences;

/**
 * The device's battery: level, charging, power source and battery saver.
 */
public class PowerState {
    private final Context context;
    private final UserPreferences userPreferences;

    public PowerState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * The section as the device has it now, or null when it equals the one last reported; a new
     * one is saved as reported.
     */
    public DeviceHealth.PowerHealth getBatteryHealth() {
        DeviceHealth.PowerHealth health = new DeviceHealth.PowerHealth();
        // With a null receiver this returns the last sticky intent, or null when there is none. In
        // that case the three battery fields are not assigned.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scaled to a percentage by integer division: level 45 of scale 50 gives 90. A missing
            // extra (-1) or a zero scale gives null.
            health.batteryPercentage = level >= 0 && scale > 0 ? level * 100 / scale : null;
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Any other status, including not charging, is reported as discharging.
            health.chargingStatus = status == BatteryManager.BATTERY_STATUS_CHARGING ? "charging"
                    : status == BatteryManager.BATTERY_STATUS_FULL ? "full"
                    : status == BatteryManager.BATTERY_STATUS_UNKNOWN ? "unknown" : "discharging";
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // A plugged value of 0, or any source not listed, is reported as battery.
            health.powerSource = plugged == BatteryManager.BATTERY_PLUGGED_AC ? "ac"
                    : plugged == BatteryManager.BATTERY_PLUGGED_USB ? "usb"
                    : plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "wireless" : "battery";
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Read even when no battery intent was returned.
        health.isPowerSaverMode = powerManager.isPowerSaveMode();

        DeviceHealth saved = userPreferences.getDeviceHealth();
        // A null result tells the caller there is nothing new to send.
        if (health.equals(saved.powerHealth)) {
            return null;
        }
        saved.powerHealth = health;
        userPreferences.setDeviceHealth(saved);
        return health;
    }
}
