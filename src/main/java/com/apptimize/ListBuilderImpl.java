package com.apptimize;

/**
 * Concrete list builder whose self() returns this for chained setters.
 */
class ListBuilderImpl extends ListBuilder<ListBuilderImpl> {
    protected ListBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected ListBuilderImpl self() {
        return this;
    }
}
