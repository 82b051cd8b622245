/*
 * Uploads HyperLog device logs to the v1 API logs_file endpoint on a recurring SmartScheduler job
 * and picks how often that job runs. The scheduler calls onJobScheduled, which runs
 * pushCachedDeviceLogToServer; after a successful push or a run with no logs, the current time is
 * saved to SharedPreferences and the job is re-added with the full period. LOG_PUSH_TIME is
 * static, so every instance shares it, and setLogPushTime changes only jobs scheduled after it
 * runs.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dranetec.hyperlog.HLCallback;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.hyperlog.error.HLErrorResponse;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class DraneTecLoggingService implements SmartScheduler.JobScheduledCallback {

    private final static String TAG = "DraneTecLoggingService";

    /**
     * The id that onJobScheduled matches and that removeJob drops, so both must use this same
     * constant.
     */
    private static final int JOB_ID_POST_LOG = 23;

    /**
     * Starts at 600000 ms (10 minutes) and stays there until setLogPushTime overwrites it.
     */
    private static long LOG_PUSH_TIME = 10 * 60 * 1000;

    private Context context;
    private UserPreferences userPreferences;
    private SmartScheduler scheduler;

    DraneTecLoggingService(Context context, UserPreferences userPreferences, SmartScheduler scheduler) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.scheduler = scheduler;
    }

    /**
     * Passing true always reschedules with the full LOG_PUSH_TIME. Passing false takes the delay
     * from lastLogPushTime, and then only when the scheduler does not hold the job id.
     */
    public void initPostDeviceLogJob(boolean updateJobPeriod) {
        long postLogJobPeriod = LOG_PUSH_TIME;
        // Only a first scheduling, with updateJobPeriod false and no job yet, measures the delay
        // from the saved push time; in every other case the job gets the full period or is not
        // rescheduled.
        if (!updateJobPeriod && !scheduler.contains(JOB_ID_POST_LOG)) {
            postLogJobPeriod = lastLogPushTime();
        }
        if (updateJobPeriod || !scheduler.contains(JOB_ID_POST_LOG)) {
            // The flex given is a quarter of the period, e.g. 600000 ms gives 150000 ms.
            Job.Builder jobSpecBuilder = new Job.Builder(JOB_ID_POST_LOG, this, "com.dranetec:PostDeviceLog")
                    .setPeriod(postLogJobPeriod)
                    .setPeriodic(true)
                    .setFlex(postLogJobPeriod / 4)
                    .setRequiredNetworkType(0);
            scheduler.addJob(jobSpecBuilder.build());
            HyperLog.i(TAG, "Job Scheduled for post log. Delay: " + postLogJobPeriod / 1000 + " secs");
        }
    }

    public void setLogPushTime() {
        // The first matching branch wins. A key containing "test" gives 10 minutes; more than one
        // pending log batch or an empty user id gives 2 minutes (120000 ms); otherwise the
        // presence of a push token decides.
        if (DraneTec.getPublishableKey(context) != null && DraneTec.getPublishableKey(context).contains("test")) {
            LOG_PUSH_TIME = 10 * 60 * 1000;
        } else if (HyperLog.getDeviceLogBatchCount() > 1) {
            LOG_PUSH_TIME = 2 * 60 * 1000;
        } else if (HTTextUtils.isEmpty(userPreferences.getUserId())) {
            LOG_PUSH_TIME = 2 * 60 * 1000;
        } else {
            if (HTTextUtils.isEmpty(userPreferences.getFcmToken()) && HTTextUtils.isEmpty(userPreferences.getGcmToken())) {
                // With neither an FCM nor a GCM token, pushes happen every 3 hours (10800000 ms);
                // with either token, every 24 hours (86400000 ms).
                LOG_PUSH_TIME = 3 * 60 * 60 * 1000;
            } else {
                LOG_PUSH_TIME = 24 * 60 * 60 * 1000;
            }
        }
    }

    /**
     * Returns the delay until the next log push, based on the last saved push time
     */
    private long lastLogPushTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE);
        String lastLogPushTime = sharedPreferences.getString("com.dranetec:LastLogPushTime", null);
        if (!HTTextUtils.isEmpty(lastLogPushTime)) {
            Date lastLogPushDate = DateTimeUtility.getFormattedDate(sharedPreferences.getString("com.dranetec:LastLogPushTime", null));
            // For example, with a period of 600000 ms and a last push 4 minutes ago, diff is
            // 240000 and the method returns 360000. An overdue push returns 120000 if logs are
            // pending, or else the full period.
            long diff = new Date().getTime() - lastLogPushDate.getTime();
            if (diff >= LOG_PUSH_TIME && HyperLog.hasPendingDeviceLogs()) {
                return 2 * 60 * 1000;
            }
            if (diff < LOG_PUSH_TIME) {
                return LOG_PUSH_TIME - diff;
            } else {
                return LOG_PUSH_TIME;
            }
        } else {
            // No saved push time, as on a first run, gives a 2-minute delay.
            return 2 * 60 * 1000;
        }
    }

    public void pushCachedDeviceLogToServer() {
        // Pushing continues while tracking, during a mock session or while logs are pending.
        // Otherwise the job is removed from the scheduler and nothing is rescheduled here.
        if (userPreferences.isTracking()
                || userPreferences.isMockSession()
                || HyperLog.hasPendingDeviceLogs()) {

            // The branch can be entered through tracking or a mock session alone; the push time is
            // still saved, so the next delay is counted from now.
            if (!HyperLog.hasPendingDeviceLogs()) {
                HyperLog.i(TAG, "No logs available for post.");
                updateLogPushTime();
                initPostDeviceLogJob(true);
            } else {
                pushLogsToServer(new DraneTecCallback() {
                    @Override
                    public void onSuccess(SuccessResponse response) {
                        updateLogPushTime();
                        initPostDeviceLogJob(true);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // No push time is saved here. Because the job is usually still registered,
                        // the call normally changes nothing and the existing periodic job keeps
                        // running.
                        initPostDeviceLogJob(false);
                    }
                });
            }
        } else {
            scheduler.removeJob(JOB_ID_POST_LOG);
        }
    }

    private void updateLogPushTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The time is stored as the string from DateTimeUtility.getCurrentTime and parsed back
        // with getFormattedDate in lastLogPushTime. apply writes it without blocking.
        editor.putString("com.dranetec:LastLogPushTime", DateTimeUtility.getCurrentTime());
        editor.apply();
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        // A null job, or any job id other than JOB_ID_POST_LOG, is ignored.
        if (job == null) {
            return;
        }
        if (job.getJobId() == JOB_ID_POST_LOG) {
            pushCachedDeviceLogToServer();
        }
    }

    /**
     * This method push HyperLog logs to DraneTec backend, on dranetec logs_file endpoint
     */
    private void pushLogsToServer(final DraneTecCallback callback) {
        // The URL is set before the key check, so it changes even when the method returns early.
        HyperLog.setURL(BuildConfig.CORE_API_BASE_URL_V1 + "logs_file/");
        String publishableKey = DraneTec.getPublishableKey(context);
        // With no publishable key, the method returns without calling the callback, so neither the
        // saved push time nor the schedule is updated on this run.
        if (HTTextUtils.isEmpty(publishableKey)) {
            return;
        }
        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", "Token " + publishableKey);
        // For example "DraneTec <platform> SDK/0.7.21 (Android <release>)".
        mHeaders.put("User-Agent", "DraneTec " +
                DraneTec.getSDKPlatform() + " " +
                BuildConfig.SDK_VERSION_NAME + " " +
                "(Android " + Build.VERSION.RELEASE + ")");
        mHeaders.put("timezone", TimeZone.getDefault().getID());

        HyperLog.pushLogs(context, mHeaders, true, new HLCallback() {
            @Override
            public void onSuccess(Object data) {
                HyperLog.i(TAG, "Logs Pushed to server");
                // Both result paths check the callback for null before using it.
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(data));
                }
            }

            @Override
            public void onError(HLErrorResponse errorResponse) {
                HyperLog.e(TAG, "Error Occurred while pushing log");
                if (callback != null) {
                    callback.onError(new ErrorResponse(errorResponse.getErrorCode(), errorResponse.getErrorMessage()));
                }
            }
        });
    }
}
