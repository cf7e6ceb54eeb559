package com.apptimize;

class LabelBuilderImpl extends LabelBuilder<LabelBuilderImpl> {
    protected LabelBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected LabelBuilderImpl self() {
        return this;
    }
}
