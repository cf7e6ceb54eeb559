package com.apptimize;

import java.util.List;

/**
 * Holds a list of key-value sets for HandleListMessage, which receives the builder itself on
 * build. The list reference is kept as passed and stays null unless set.
 */
public abstract class HandleListBuilder<T extends HandleListBuilder<T>> extends BaseBuilder<T, HandleListMessage> {
    List<KeyValueSet> handles;

    public HandleListBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public HandleListMessage build() {
        return new HandleListMessage(this);
    }

    public T setHandles(List<KeyValueSet> handles) {
        this.handles = handles;
        return self();
    }
}
