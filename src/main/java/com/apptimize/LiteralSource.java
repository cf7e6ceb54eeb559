/*
 * A value source holding one constant of any type: evaluation ignores the context and returns it,
 * and writeJson stores it under "value" beside the id.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LiteralSource<T> extends ValueSource {
    private final T value;

    LiteralSource(long id, T value) {
        this.id = id;
        this.value = value;
    }

    T getValue() {
        return value;
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        return value;
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        data.put("id", id);
        data.put("value", value);
    }
}
