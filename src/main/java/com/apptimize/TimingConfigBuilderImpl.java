package com.apptimize;

class TimingConfigBuilderImpl extends TimingConfigBuilder<TimingConfigBuilderImpl> {
    protected TimingConfigBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected TimingConfigBuilderImpl self() {
        return this;
    }
}
