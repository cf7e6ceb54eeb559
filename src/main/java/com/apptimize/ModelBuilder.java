package com.apptimize;

public abstract class ModelBuilder<T extends ModelBuilder<T>> extends BaseBuilder<T, ModelMessage> {
    public ModelBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public ModelMessage build() {
        return new ModelMessage(this);
    }
}
