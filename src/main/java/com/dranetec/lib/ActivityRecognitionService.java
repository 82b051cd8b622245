package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Started by Play services with each activity recognition result while tracking: the most probable
 * activity, when its confidence reaches ACTIVITY_HIGH_CONFIDENCE_THRESHOLD, goes to the SDK.
 */
public class ActivityRecognitionService extends IntentService {

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        if (activity.getConfidence() >= UserActivity.ACTIVITY_HIGH_CONFIDENCE_THRESHOLD) {
            DraneTecImpl.getInstance().onActivityChanged(this, new UserActivity(activity));
        }
    }
}
