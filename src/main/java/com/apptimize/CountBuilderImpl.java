package com.apptimize;

class CountBuilderImpl extends CountBuilder<CountBuilderImpl> {
    protected CountBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected CountBuilderImpl self() {
        return this;
    }
}
