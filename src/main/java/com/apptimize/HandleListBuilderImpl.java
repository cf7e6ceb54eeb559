package com.apptimize;

/**
 * Concrete handle-list builder whose self() returns this, so setHandles chains without casts on
 * this type.
 */
class HandleListBuilderImpl extends HandleListBuilder<HandleListBuilderImpl> {
    protected HandleListBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected HandleListBuilderImpl self() {
        return this;
    }
}
