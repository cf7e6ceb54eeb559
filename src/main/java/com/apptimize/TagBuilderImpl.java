package com.apptimize;

class TagBuilderImpl extends TagBuilder<TagBuilderImpl> {
    protected TagBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected TagBuilderImpl self() {
        return this;
    }
}
