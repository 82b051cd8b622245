package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * Started by Play services with activity transitions while tracking: each activity entered goes to
 * the SDK (an exit is followed by the next entry).
 */
public class ActivityTransitionService extends IntentService {

    public ActivityTransitionService() {
        super("ActivityTransitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityTransitionResult.hasResult(intent)) {
            return;
        }
        for (ActivityTransitionEvent event : ActivityTransitionResult.extractResult(intent).getTransitionEvents()) {
            UserActivity activity = new UserActivity(event.getActivityType(), 100, event.getTransitionType());
            if (activity.isEnter()) {
                DraneTecImpl.getInstance().onActivityChanged(this, activity);
            }
        }
    }
}
