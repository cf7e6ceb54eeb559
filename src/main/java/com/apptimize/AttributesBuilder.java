/*
 * Collects an optional key and an attribute map through chained setters. build passes the whole
 * builder to the AttributesMessage constructor, and both references are kept exactly as passed.
 */
package com.apptimize;

import java.util.Map;

public abstract class AttributesBuilder<T extends AttributesBuilder<T>> extends BaseBuilder<T, AttributesMessage> {
    Map<String, Object> attributes;

    String key;

    public AttributesBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public AttributesMessage build() {
        return new AttributesMessage(this);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }
}
