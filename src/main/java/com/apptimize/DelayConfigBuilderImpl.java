package com.apptimize;

/**
 * Concrete delay-config builder whose self() returns this, so setDelay, setPeriod and setTimeout
 * chain on this type.
 */
class DelayConfigBuilderImpl extends DelayConfigBuilder<DelayConfigBuilderImpl> {
    protected DelayConfigBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected DelayConfigBuilderImpl self() {
        return this;
    }
}
