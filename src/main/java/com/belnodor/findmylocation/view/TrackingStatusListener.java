/*
 * Notified when the accuracy setting changes and when tracking becomes ready or fails.
 */
package com.belnodor.findmylocation.view;

public interface TrackingStatusListener {
    public void onSettingChanged(boolean isBetterAccuracySelected);

    public void onReady();

    public void onFailed();
}
