package com.apptimize;

/**
 * Gathers a delay and an interval as longs, each 0 until set, and build hands the builder itself
 * to TimingConfig. The values are stored without checks.
 */
public abstract class TimingConfigBuilder<T extends TimingConfigBuilder<T>> extends BaseBuilder<T, TimingConfig> {
    long delay;

    long interval;

    public TimingConfigBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public TimingConfig build() {
        return new TimingConfig(this);
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }
}
