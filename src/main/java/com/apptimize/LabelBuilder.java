package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, ValueJsonField> {

    String label;

    public LabelBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public ValueJsonField build() {
        return new ValueJsonField(this);
    }

    public T setLabel(String label) {
        this.label = label;
        return (T) self();
    }
}
