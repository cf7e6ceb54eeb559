package com.apptimize;

/**
 * Holds one label string, null until set, and build passes the builder itself to LabelMessage.
 */
public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, LabelMessage> {

    String label;

    public LabelBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public LabelMessage build() {
        return new LabelMessage(this);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }
}
