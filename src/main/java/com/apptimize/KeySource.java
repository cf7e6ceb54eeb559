/*
 * A value source that evaluates by looking up its key in the context's key templates and writes
 * that key when serialized; it keeps no state, so reset does nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class KeySource extends ValueSource {
    private final String key;

    KeySource(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        return ctx.getKeyTemplates().get(key);
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        data.put("", key);
    }
}
