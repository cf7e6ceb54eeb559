package com.apptimize;

class ExtraBuilderImpl2 extends SecondExtraBuilder<ExtraBuilderImpl2> {
    protected ExtraBuilderImpl2(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    protected ExtraBuilderImpl2 self() {
        return this;
    }
}
