/*
 * Fluent builder for an event named "attributes" that carries a reason string and a map of
 * attribute values, with setters that chain through put.
 */
package com.apptimize;

import java.util.Map;

class AttributesEvent extends Event<AttributesEvent, Object> {
    private AttributesEvent() {
        super("attributes");
    }

    static AttributesEvent create() {
        return new AttributesEvent();
    }

    AttributesEvent reason(String reason) {
        return put("reason", reason);
    }

    AttributesEvent attributes(Map<String, Object> attributes) {
        return put("attributes", attributes);
    }
}
