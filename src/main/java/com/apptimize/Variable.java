/*
 * Holds a named value and serializes it with a type label derived from the value's runtime class.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Variable extends VariantValue {
    private final String name;
    private final Object value;

    Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    JSONObject toJson() throws JSONException {
        // Only Boolean, Integer and Double get their own labels; anything else is labelled
        // "string" while the value keeps its own type, so a Long 7 is written as type string with
        // value 7.
        String type = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int" : value instanceof Double ? "double" : "string";
        return new JSONObject().put("type", type).put("name", name).put("value", value);
    }
}
