package com.apptimize;

class ExtraBuilderImpl2 extends SecondExtraBuilder<ExtraBuilderImpl2> {
    protected ExtraBuilderImpl2(BuilderContext context) {
        super(context);
    }

    @Override
    protected ExtraBuilderImpl2 self() {
        return this;
    }
}
