package com.apptimize;

/**
 * Concrete timing builder whose self() returns this, so setInterval and setDelay chain on this
 * type.
 */
class TimingConfigBuilderImpl extends TimingConfigBuilder<TimingConfigBuilderImpl> {
    protected TimingConfigBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected TimingConfigBuilderImpl self() {
        return this;
    }
}
