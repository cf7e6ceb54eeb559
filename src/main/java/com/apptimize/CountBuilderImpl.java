package com.apptimize;

/**
 * Concrete count builder whose self() returns this, fixing the type returned by chained setters.
 */
class CountBuilderImpl extends CountBuilder<CountBuilderImpl> {
    protected CountBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected CountBuilderImpl self() {
        return this;
    }
}
