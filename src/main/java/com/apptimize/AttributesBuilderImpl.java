package com.apptimize;

class AttributesBuilderImpl extends AttributesBuilder<AttributesBuilderImpl> {
    protected AttributesBuilderImpl(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected AttributesBuilderImpl self() {
        return this;
    }
}
