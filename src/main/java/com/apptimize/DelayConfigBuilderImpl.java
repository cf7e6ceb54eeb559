package com.apptimize;

class DelayConfigBuilderImpl extends DelayConfigBuilder<DelayConfigBuilderImpl> {
    protected DelayConfigBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected DelayConfigBuilderImpl self() {
        return this;
    }
}
