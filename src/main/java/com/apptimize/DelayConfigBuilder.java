/*
 * Gathers delay, period and timeout as longs, each 0 unless set, and build hands the builder
 * itself to DelayConfig. No range checks happen here; values are stored as given.
 */
package com.apptimize;

public abstract class DelayConfigBuilder<T extends DelayConfigBuilder<T>> extends BaseBuilder<T, DelayConfig> {
    long delay;
    long period;
    long timeout;

    public DelayConfigBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public DelayConfig build() {
        return new DelayConfig(this);
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setPeriod(long period) {
        this.period = period;
        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }
}
