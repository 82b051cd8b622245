package io.dranetec.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Stand-in for the smart scheduler (a library not served by a registry). It runs each job on the
 * main looper after its period, and a periodic job again every period until it is cancelled or
 * replaced.
 */
public class SmartScheduler {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> scheduled = new SparseArray<>();

    public SmartScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether a job with this id is scheduled.
     */
    public synchronized boolean contains(int jobId) {
        return scheduled.get(jobId) != null;
    }

    /**
     * Schedules the job, replacing one with the same id.
     */
    public synchronized boolean addJob(final Job job) {
        removeJob(job.id);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    if (scheduled.get(job.id) != this) {
                        return;
                    }
                    if (job.periodic) {
                        handler.postDelayed(this, job.period);
                    } else {
                        scheduled.remove(job.id);
                    }
                }
                job.callback.onJobScheduled(context, job);
            }
        };
        scheduled.put(job.id, run);
        handler.postDelayed(run, job.period);
        return true;
    }

    /**
     * Cancels the job with this id.
     */
    public synchronized void removeJob(int jobId) {
        Runnable run = scheduled.get(jobId);
        if (run != null) {
            handler.removeCallbacks(run);
            scheduled.remove(jobId);
        }
    }

    /**
     * Told on the main thread each time a job runs.
     */
    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }
}
