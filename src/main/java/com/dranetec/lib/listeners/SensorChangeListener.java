/*
 * Callback contract through which a changed SensorLog is delivered to a listener.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.SensorLog;

public interface SensorChangeListener {
    void onSensorChanged(SensorLog sensorLog);
}
