/*
 * Gathers a device health snapshot by asking four state objects, built from the stored context and
 * preferences, for their parts. It runs location, power, radio, then device info. Each per-part
 * method reports a non-null part to the listener at once, wrapped alone in a new DeviceHealth. One
 * full gather can therefore fire up to four partial callbacks before the combined snapshot is
 * returned. A null listener simply skips the callbacks.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.listeners.HealthChangedListener;

public class HealthDetector {
	private Context context;
	private UserPreferences userPreferences;
	private HealthChangedListener healthChangedListener;

	public HealthDetector(Context context, UserPreferences userPreferences, HealthChangedListener healthChangedListener) {
		this.context = context;
		this.userPreferences = userPreferences;
		this.healthChangedListener = healthChangedListener;
	}

	/**
	 * The order of these four calls sets the order of listener callbacks. A part whose state
	 * returns null is left null in the result and triggers no callback.
	 */
	public DeviceHealth saveDeviceHealth() {
		DeviceHealth deviceHealth = new DeviceHealth();
		deviceHealth.locationHealth = saveLocationHealth(new LocationState(this.context, this.userPreferences));
		deviceHealth.powerHealth = saveBatteryHealth(new PowerState(this.context, this.userPreferences));
		deviceHealth.radioHealth = saveRadioHealth(new RadioState(this.context, this.userPreferences));
		deviceHealth.deviceInfoHealth = saveDeviceModelHealth(new DeviceInfoState(this.context, this.userPreferences));
		return deviceHealth;
	}

	/**
	 * Builds a fresh LocationState for each call and returns its answer. Nothing from an earlier
	 * gather is read here.
	 */
	public boolean lastKnownLocationEnabledState() {
		return new LocationState(this.context, this.userPreferences).lastKnownLocationEnabledState();
	}

	public boolean lastKnownLocationPermissionState() {
		return new LocationState(this.context, this.userPreferences).lastKnownLocationPermissionState();
	}

	/**
	 * Wraps the part in its own DeviceHealth so the listener receives a snapshot with only device
	 * info set. The part is returned whether or not it is null.
	 */
	public DeviceHealth.DeviceInfoHealth saveDeviceModelHealth(DeviceInfoState deviceInfoState) {
		DeviceHealth.DeviceInfoHealth deviceModelHealth = deviceInfoState.getDeviceModelHealth();
		if (deviceModelHealth != null) {
			DeviceHealth deviceHealth = new DeviceHealth();
			deviceHealth.deviceInfoHealth = deviceModelHealth;
			if (healthChangedListener != null) {
				healthChangedListener.onHealthChanged(deviceHealth);
			}
		}
		return deviceModelHealth;
	}

	/**
	 * Follows the device-info pattern: a non-null location part goes to the listener alone, and
	 * null skips the callback.
	 */
	public DeviceHealth.LocationHealth saveLocationHealth(LocationState locationState) {
		DeviceHealth.LocationHealth locationHealth = locationState.getLocationHealth();
		if (locationHealth != null) {
			DeviceHealth deviceHealth = new DeviceHealth();
			deviceHealth.locationHealth = locationHealth;
			if (healthChangedListener != null) {
				healthChangedListener.onHealthChanged(deviceHealth);
			}
		}
		return locationHealth;
	}

	/**
	 * Same pattern for radio: notify with a radio-only snapshot when present, then return the
	 * part, possibly null.
	 */
	public DeviceHealth.RadioHealth saveRadioHealth(RadioState radioState) {
		DeviceHealth.RadioHealth radioHealth = radioState.getRadioHealth();
		if (radioHealth != null) {
			DeviceHealth deviceHealth = new DeviceHealth();
			deviceHealth.radioHealth = radioHealth;
			if (healthChangedListener != null) {
				healthChangedListener.onHealthChanged(deviceHealth);
			}
		}
		return radioHealth;
	}

	/**
	 * Same pattern for power, using the getter named getBatteryHealth. The returned part fills
	 * powerHealth in the combined snapshot.
	 */
	public DeviceHealth.PowerHealth saveBatteryHealth(PowerState powerState) {
		DeviceHealth.PowerHealth batteryHealth = powerState.getBatteryHealth();
		if (batteryHealth != null) {
			DeviceHealth deviceHealth = new DeviceHealth();
			deviceHealth.powerHealth = batteryHealth;
			if (healthChangedListener != null) {
				healthChangedListener.onHealthChanged(deviceHealth);
			}
		}
		return batteryHealth;
	}
}
