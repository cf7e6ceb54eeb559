/*
 * Self-typed builder base: T is the concrete builder returned by self(), and M is the product of
 * build().
 */
package com.apptimize;

public abstract class BaseBuilder<T extends BaseBuilder<T, M>, M> {
    final BuilderContext context;

    public BaseBuilder(BuilderContext context) {
        this.context = context;
    }

    protected abstract T self();

    public abstract M build();
}
