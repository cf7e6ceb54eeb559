package com.apptimize;

/**
 * Has no fields of its own; build just passes the builder, with whatever its base holds, to
 * ModelMessage.
 */
public abstract class ModelBuilder<T extends ModelBuilder<T>> extends BaseBuilder<T, ModelMessage> {
    public ModelBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ModelMessage build() {
        return new ModelMessage(this);
    }
}
