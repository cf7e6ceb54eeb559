package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, ValueJsonField> {

    String label;

    public LabelBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ValueJsonField build() {
        return new ValueJsonField(this);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }
}
