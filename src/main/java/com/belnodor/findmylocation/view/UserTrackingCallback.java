/*
 * Receives the ready user with its account ID and pubKey, user messages, tracking toggles, and
 * tracking start and stop events.
 */
package com.belnodor.findmylocation.view;

import com.dranetec.lib.models.User;

public interface UserTrackingCallback {
    public void onUserReady(User user, String accountId, String pubKey);

    public void onUserMessage(String message);

    public void onTrackingToggled(boolean isTrackingOn);

    public void onTrackingStarted();

    public void onTrackingStopped();

}
