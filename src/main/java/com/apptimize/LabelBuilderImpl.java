package com.apptimize;

/**
 * Concrete label builder whose self() returns this, keeping setLabel chains on this type.
 */
class LabelBuilderImpl extends LabelBuilder<LabelBuilderImpl> {
    protected LabelBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected LabelBuilderImpl self() {
        return this;
    }
}
