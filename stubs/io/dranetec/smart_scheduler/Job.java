package io.dranetec.smart_scheduler;

/**
 * Stand-in for the smart scheduler's job (a library not served by a registry): an id, the callback
 * to run, a tag, a period and whether it repeats. Built with {@link Builder}.
 */
public class Job {
    final int id;
    final SmartScheduler.JobScheduledCallback callback;
    final String tag;
    final long period;
    final boolean periodic;

    private Job(Builder builder) {
        this.id = builder.id;
        this.callback = builder.callback;
        this.tag = builder.tag;
        this.period = builder.period;
        this.periodic = builder.periodic;
    }

    public int getJobId() {
        return id;
    }

    /**
     * The flex window and the network type are accepted; this stand-in runs a job at its period.
     */
    public static class Builder {
        private final int id;
        private final SmartScheduler.JobScheduledCallback callback;
        private final String tag;
        private long period;
        private boolean periodic;

        public Builder(int id, SmartScheduler.JobScheduledCallback callback, String tag) {
            this.id = id;
            this.callback = callback;
            this.tag = tag;
        }

        public Builder setPeriod(long periodMillis) {
            this.period = periodMillis;
            return this;
        }

        public Builder setPeriodic(boolean isPeriodic) {
            this.periodic = isPeriodic;
            return this;
        }

        public Builder setFlex(long flexMillis) {
            return this;
        }

        public Builder setRequiredNetworkType(int networkType) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
