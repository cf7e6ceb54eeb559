package com.apptimize;

/**
 * Concrete subclass of ExtraBuilder whose self() returns this, so calls that return self() keep
 * this type.
 */
class ExtraBuilderImpl extends ExtraBuilder<ExtraBuilderImpl> {
    protected ExtraBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected ExtraBuilderImpl self() {
        return this;
    }
}
