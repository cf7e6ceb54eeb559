/*
 * Builds an event of type "custom" through chained setters. Name and metrics go in as fields
 * through put, while origin is kept on the event object itself.
 */
package com.apptimize;

import java.util.Map;

class CustomEvent extends Event<CustomEvent, Object> {
    private CustomEvent() {
        super("custom");
    }

    static CustomEvent create() {
        return new CustomEvent();
    }

    CustomEvent name(String name) {
        return put("name", name);
    }

    CustomEvent origin(EventOrigin origin) {
        this.origin = origin;
        return this;
    }

    CustomEvent metrics(Map<String, Object> metrics) {
        return put("metrics", metrics);
    }
}
