package com.apptimize;

class HandleListBuilderImpl extends HandleListBuilder<HandleListBuilderImpl> {
    protected HandleListBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected HandleListBuilderImpl self() {
        return this;
    }
}
