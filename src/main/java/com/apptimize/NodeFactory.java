/*
 * Builds property maps from a view class, position and key, and checks that a map holds only
 * strings, numbers, booleans or null.
 */
package com.apptimize;

import java.util.Map;

class NodeFactory {
    static PropertyMap create(Class<?> viewClass, String key, Integer position) {
        return new PropertyMap(new ViewEventParams(viewClass, position, key));
    }

    static void check(Map<String, Object> values) {
        for (Object value : values.values()) {
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                // The first disallowed value fails the check with its string form as the message.
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
    }
}
