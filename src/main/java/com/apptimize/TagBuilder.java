package com.apptimize;

public abstract class TagBuilder<T extends TagBuilder<T>> extends BaseBuilder<T, TagMessage> {
    String tag;

    public TagBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public TagMessage build() {
        return new TagMessage(this);
    }

    public T setTag(String tag2) {
        this.tag = tag2;
        return (T) self();
    }
}
