package com.apptimize;

/**
 * Holds one tag string, null until set, and build passes the builder itself to TagMessage.
 */
public abstract class TagBuilder<T extends TagBuilder<T>> extends BaseBuilder<T, TagMessage> {
    String tag;

    public TagBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public TagMessage build() {
        return new TagMessage(this);
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }
}
