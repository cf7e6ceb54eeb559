package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class NodeFactory {
    static PropertyMap create(Class<?> viewClass, String key, Integer position) {
        Map<String, Object> values = new HashMap<>();
        values.put("class", viewClass.getName());
        if (position != null) {
            values.put(key, position);
        }
        return new PropertyMap(values);
    }

    static void check(Map<String, Object> values) {
        for (Object value : values.values()) {
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
    }
}
