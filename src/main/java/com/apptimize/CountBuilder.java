package com.apptimize;

public abstract class CountBuilder<T extends CountBuilder<T>> extends BaseBuilder<T, CountMessage> {
    int count;

    public CountBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public CountMessage build() {
        return new CountMessage(this);
    }

    public T setCount(int count2) {
        this.count = count2;
        return (T) self();
    }
}
