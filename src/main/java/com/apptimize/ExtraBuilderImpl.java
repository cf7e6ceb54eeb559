package com.apptimize;

class ExtraBuilderImpl extends ExtraBuilder<ExtraBuilderImpl> {
    protected ExtraBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected ExtraBuilderImpl self() {
        return this;
    }
}
