/*
 * Describes a variable as JSON, giving its name, the simple class name of its default value as its
 * type, and the wrapped default value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariableJsonObject extends JSONObject {
    VariableJsonObject(ApptimizeTracker tracker, ApptimizeVar variable, String name, Object defaultValue) throws JSONException {
        put("name", name);
        // A null default puts null, which org.json treats as removing the type key.
        put("type", defaultValue == null ? null : defaultValue.getClass().getSimpleName());
        put("defaultValue", JSONObject.wrap(defaultValue));
    }
}
