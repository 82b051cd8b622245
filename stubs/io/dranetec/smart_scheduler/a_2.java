package io.dranetec.smart_scheduler;

/**
 * Stand-in for the smart scheduler's job (a library not served by a registry; its callers use the
 * obfuscated names, kept here): an id, the callback to run, a tag, a period and whether it repeats.
 * Built with {@link a_3}.
 */
public class a_2 {
    final int id;
    final b_2.a_2 callback;
    final String tag;
    final long period;
    final boolean periodic;

    private a_2(a_3 builder) {
        this.id = builder.id;
        this.callback = builder.callback;
        this.tag = builder.tag;
        this.period = builder.period;
        this.periodic = builder.periodic;
    }

    /**
     * The job id.
     */
    public int a() {
        return id;
    }

    /**
     * Builder: c(period in ms), a(periodic), b(flex in ms), a(network type), a() builds. The flex
     * window and the network type are accepted; this stand-in runs a job at its period.
     */
    public static class a_3 {
        private final int id;
        private final b_2.a_2 callback;
        private final String tag;
        private long period;
        private boolean periodic;

        public a_3(int id, b_2.a_2 callback, String tag) {
            this.id = id;
            this.callback = callback;
            this.tag = tag;
        }

        public a_3 c(long periodMillis) {
            this.period = periodMillis;
            return this;
        }

        public a_3 a(boolean isPeriodic) {
            this.periodic = isPeriodic;
            return this;
        }

        public a_3 b(long flexMillis) {
            return this;
        }

        public a_3 a(int networkType) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
