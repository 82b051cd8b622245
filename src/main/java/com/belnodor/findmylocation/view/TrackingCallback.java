/*
 * Receives tracking session events: start, stop, pause, resume and finish transitions, errors and
 * failures as ErrorResponse objects, text warnings, messages and statuses, and Action events.
 */
package com.belnodor.findmylocation.view;

import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;

public interface TrackingCallback {
    public void onStarted();

    public void onStopped();

    public void onPaused();

    public void onResumed();

    public void onFinished();

    public void onErrorResponse(ErrorResponse errorResponse);

    public void onWarning(String warningMessage);

    public void onMessage(String message);

    public void onStatus(String warningMessage);

    public void onAction(Action action);

    public void onFailure(ErrorResponse errorResponse);


}
