/*
 * Tags a value kind with its Java class and serializes a name-value pair as a one-entry JSON
 * object. The shared constants all carry Object.class, so only their identity tells them apart.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ValueType<S> {
    static final ValueType ATTRIBUTE = new ValueType<Object>(Object.class);
    static final ValueType ATTRIBUTE_LIST = new ValueType<Object>(Object.class);
    static final ValueType OBJECT = new ValueType<Object>(Object.class);
    static final ValueType OBJECT_LIST = new ValueType<Object>(Object.class);
    static final ValueType BOOLEAN_GROUP = new ValueType<Object>(Object.class);
    static final ValueType BOOLEAN_GROUP_NO_MATCHERS = new ValueType<Object>(Object.class);
    static final ValueType UNRECOGNIZED = new ValueType<Object>(Object.class);

    private final Class<S> valueClass;

    ValueType(Class<S> valueClass) {
        this.valueClass = valueClass;
    }

    Class<S> getValueClass() {
        return valueClass;
    }

    JSONObject toJson(String name, S value) throws JSONException {
        JSONObject json = new JSONObject();
        // For example, toJson("alpha", 0.5) yields {"alpha":0.5}, while a null value removes the
        // key and leaves an empty object.
        json.put(name, value);
        return json;
    }
}
