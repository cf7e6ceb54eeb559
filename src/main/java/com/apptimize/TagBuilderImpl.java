package com.apptimize;

/**
 * Concrete tag builder whose self() returns this for setTag chains.
 */
class TagBuilderImpl extends TagBuilder<TagBuilderImpl> {
    protected TagBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected TagBuilderImpl self() {
        return this;
    }
}
