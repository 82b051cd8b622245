package com.dranetec.lib.listeners;

import android.location.Location;

/**
 * Told each location fix that tracking accepts, with the time it was received.
 */
public interface LocationUpdateListener {
    void onLocationUpdate(Location location, String recordedAt);
}
