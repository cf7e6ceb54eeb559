package com.apptimize;

public abstract class DelayConfigBuilder<T extends DelayConfigBuilder<T>> extends BaseBuilder<T, DelayConfig> {
    long delay;
    long period;
    long timeout;

    public DelayConfigBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public DelayConfig build() {
        return new DelayConfig(this);
    }

    public T setDelay(long delay2) {
        this.delay = delay2;
        return (T) self();
    }

    public T setPeriod(long period2) {
        this.period = period2;
        return (T) self();
    }

    public T setTimeout(long timeout2) {
        this.timeout = timeout2;
        return (T) self();
    }
}
