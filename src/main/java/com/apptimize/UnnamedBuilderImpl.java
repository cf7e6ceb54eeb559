package com.apptimize;

/**
 * Concrete subclass of UnnamedBuilder whose self() returns this, so calls that return self() keep
 * this type.
 */
class UnnamedBuilderImpl extends UnnamedBuilder<UnnamedBuilderImpl> {
    protected UnnamedBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected UnnamedBuilderImpl self() {
        return this;
    }
}
