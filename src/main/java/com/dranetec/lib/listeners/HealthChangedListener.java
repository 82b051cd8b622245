package com.dranetec.lib.listeners;

import com.dranetec.lib.health.DeviceHealth;

/**
 * Told each section of the device's health that changed, one section a call.
 */
public interface HealthChangedListener {
    void onHealthChanged(DeviceHealth deviceHealth);
}
