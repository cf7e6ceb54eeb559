package com.apptimize;

/**
 * Unlike the other concrete builders in these files, self() is public here, so code outside the
 * package can call it.
 */
public class ModelBuilderImpl extends ModelBuilder<ModelBuilderImpl> {
    protected ModelBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    public ModelBuilderImpl self() {
        return this;
    }
}
