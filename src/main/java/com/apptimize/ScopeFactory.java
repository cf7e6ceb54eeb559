/*
 * Builds a PropertyMap that describes a scope: its kind, the target class name, and optionally the
 * parent class name and an id.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class ScopeFactory {
    static PropertyMap create(String kind, Class<?> type, Class<?> parent) {
        return create(kind, type, parent, null);
    }

    static PropertyMap create(String kind, Class<?> type, Class<?> parent, Integer id) {
        Map<String, Object> values = new HashMap<>();
        values.put("scope", kind);
        values.put("class", type.getName());
        // When parent or id is absent, its key is left out instead of being stored as null.
        if (parent != null) {
            values.put("parent", parent.getName());
        }
        if (id != null) {
            values.put("id", id);
        }
        return new PropertyMap(values);
    }
}
