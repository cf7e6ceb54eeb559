/*
 * Base for records written as JSON: toJson puts the kind taken from the builder's context, then
 * lets the subclass add its own fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonRecord {
    final String kind;

    protected JsonRecord(BaseBuilder<?, ?> builder) {
        this.kind = builder.context.kind;
    }

    protected abstract void writeJson(JSONObject json) throws JSONException;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", kind);
        // Runs after "kind" has been put, so a subclass that writes that key replaces it.
        writeJson(json);
        return json;
    }
}
