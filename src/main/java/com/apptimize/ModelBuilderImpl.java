package com.apptimize;

public class ModelBuilderImpl extends ModelBuilder<ModelBuilderImpl> {
    protected ModelBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public ModelBuilderImpl self() {
        return this;
    }
}
