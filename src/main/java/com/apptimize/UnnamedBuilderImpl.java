package com.apptimize;

class UnnamedBuilderImpl extends UnnamedBuilder<UnnamedBuilderImpl> {
    protected UnnamedBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected UnnamedBuilderImpl self() {
        return this;
    }
}
