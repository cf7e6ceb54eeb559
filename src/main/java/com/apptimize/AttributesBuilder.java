package com.apptimize;

import java.util.Map;

public abstract class AttributesBuilder<T extends AttributesBuilder<T>> extends BaseBuilder<T, AttributesMessage> {
    Map<String, Object> attributes;

    String key;

    public AttributesBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public AttributesMessage build() {
        return new AttributesMessage(this);
    }

    public T setKey(String key) {
        this.key = key;
        return (T) self();
    }

    public T setAttributes(Map<String, Object> map) {
        this.attributes = map;
        return (T) self();
    }
}
