/*
 * Holds an int count that stays 0 until set. build passes the builder itself to CountMessage.
 */
package com.apptimize;

public abstract class CountBuilder<T extends CountBuilder<T>> extends BaseBuilder<T, CountMessage> {
    int count;

    public CountBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public CountMessage build() {
        return new CountMessage(this);
    }

    public T setCount(int count) {
        this.count = count;
        return self();
    }
}
