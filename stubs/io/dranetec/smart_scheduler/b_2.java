package io.dranetec.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Stand-in for the smart scheduler (a library not served by a registry; its callers use the
 * obfuscated names, kept here). It runs each job on the main looper after its period, and a
 * periodic job again every period until it is cancelled or replaced.
 */
public class b_2 {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> scheduled = new SparseArray<>();

    public b_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether a job with this id is scheduled.
     */
    public synchronized boolean a(int jobId) {
        return scheduled.get(jobId) != null;
    }

    /**
     * Schedules the job, replacing one with the same id.
     */
    public synchronized boolean a(final io.dranetec.smart_scheduler.a_2 job) {
        b(job.id);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (b_2.this) {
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
    public synchronized void b(int jobId) {
        Runnable run = scheduled.get(jobId);
        if (run != null) {
            handler.removeCallbacks(run);
            scheduled.remove(jobId);
        }
    }

    /**
     * Told on the main thread each time a job runs.
     */
    public interface a_2 {
        void onJobScheduled(Context context, io.dranetec.smart_scheduler.a_2 job);
    }
}
