/*
 * Extends ValueType with an optional JSON mapping from names to values and provides shared
 * constants for strings, numbers and objects. It serializes a name and a value under two keys
 * taken from ViewTreeNodeImpl's string table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TypeSpec<S> extends ValueType<S> {
    static final TypeSpec<String> STRING = new TypeSpec<String>(String.class, null);
    static final TypeSpec<Number> NUMBER = new TypeSpec<Number>(Number.class, null);
    static final TypeSpec<JSONObject> OBJECT = new TypeSpec<JSONObject>(JSONObject.class, null);

    private final JSONObject mapping;

    TypeSpec(Class<S> valueClass, JSONObject mapping) {
        super(valueClass);
        this.mapping = mapping;
    }

    JSONObject getMapping() {
        return mapping;
    }

    @Override
    JSONObject toJson(String name, S value) {
        JSONObject json = new JSONObject();
        try {
            json.put(ViewTreeNodeImpl.strings[25], name);
            json.put(ViewTreeNodeImpl.strings[26], value);
        } catch (JSONException e) {
            // JSON errors surface as the unchecked LoadException, which is why this override
            // declares no checked exception.
            throw new LoadException(e);
        }
        return json;
    }
}
