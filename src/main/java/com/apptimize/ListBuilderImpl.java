package com.apptimize;

class ListBuilderImpl extends ListBuilder<ListBuilderImpl> {
    protected ListBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected ListBuilderImpl self() {
        return this;
    }
}
