/*
 * A change item that sets one named property to a value, plus the optional payload kept by the
 * base class.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyChange extends ChangeItem {
    private final String name;
    private final Object value;

    PropertyChange(String name, Object value, Object payload) {
        super(payload);
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    @Override
    JSONObject toJson() throws JSONException {
        // putOpt skips a null payload, and org.json's put with a null value removes the key, so
        // neither key ever appears as a JSON null.
        return new JSONObject().put("property", name).put("value", value).putOpt("payload", getPayload());
    }
}
