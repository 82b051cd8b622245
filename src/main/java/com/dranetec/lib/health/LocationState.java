package com.dranetec.lib.health;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;

/**
 * The device's location settings: on or off, the permission, which providers, mock locations.
 */
public class LocationState {
    private final Context context;
    private final UserPreferences userPreferences;

    public LocationState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * The section as the device has it now, or null when it equals the one last reported; a new
     * one is saved as reported.
     */
    public DeviceHealth.LocationHealth getLocationHealth() {
        DeviceHealth.LocationHealth health = new DeviceHealth.LocationHealth();
        health.isLocationEnabled = DraneTecUtils.isLocationEnabled(context);
        health.hasLocationPermission = DraneTecUtils.isLocationPermissionAvailable(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        health.locationAccuracy = gps && network ? "high_accuracy" : gps ? "device_only" : network ? "battery_saving" : "disabled";
        health.isMockEnabled = "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));

        DeviceHealth saved = userPreferences.getDeviceHealth();
        if (health.equals(saved.locationHealth)) {
            return null;
        }
        saved.locationHealth = health;
        userPreferences.setDeviceHealth(saved);
        return health;
    }

    /**
     * As last reported; false when nothing was.
     */
    public boolean lastKnownLocationEnabledState() {
        DeviceHealth.LocationHealth saved = userPreferences.getDeviceHealth().locationHealth;
        return saved != null && saved.isLocationEnabled;
    }

    public boolean lastKnownLocationPermissionState() {
        DeviceHealth.LocationHealth saved = userPreferences.getDeviceHealth().locationHealth;
        return saved != null && saved.hasLocationPermission;
    }
}
