package com.apptimize;

public abstract class TimingConfigBuilder<T extends TimingConfigBuilder<T>> extends BaseBuilder<T, TimingConfig> {
    long delay;

    long interval;

    public TimingConfigBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public TimingConfig build() {
        return new TimingConfig(this);
    }

    public T setInterval(long interval2) {
        this.interval = interval2;
        return (T) self();
    }

    public T setDelay(long delay2) {
        this.delay = delay2;
        return (T) self();
    }
}
