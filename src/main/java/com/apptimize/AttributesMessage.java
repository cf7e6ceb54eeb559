/*
 * JSON record that carries an attribute map and a key, both taken from an AttributesBuilder.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AttributesMessage extends JsonRecord {
    final Map<String, Object> attributes;
    final String key;

    AttributesMessage(AttributesBuilder<?> builder) {
        super(builder);
        this.attributes = builder.attributes;
        this.key = builder.key;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // A null map is skipped rather than wrapped in a JSONObject, while key is passed to put
        // unconditionally.
        if (attributes != null) {
            json.put("attributes", new JSONObject(attributes));
        }
        json.put("key", key);
    }
}
