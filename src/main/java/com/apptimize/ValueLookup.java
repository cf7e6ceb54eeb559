/*
 * Wraps a string-keyed map for lookups; hasAttribute is the same test as hasKey, and getValue
 * returns null both for a missing key and for a key mapped to null.
 */
package com.apptimize;

import java.util.Map;

class ValueLookup {
    private final Map<String, Object> values;

    ValueLookup(Map<String, Object> values) {
        this.values = values;
    }

    boolean hasKey(String key) {
        return values.containsKey(key);
    }

    boolean hasAttribute(String key) {
        return hasKey(key);
    }

    Object getValue(String key) {
        return values.get(key);
    }
}
