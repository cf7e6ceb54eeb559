/*
 * Value source that always evaluates to its fixed string, has nothing to reset, and writes the
 * string into JSON under a fixed key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConstantSource extends ValueSource {
    private final String constant;

    ConstantSource(String constant) {
        this.constant = constant;
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        return constant;
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        data.put("", constant);
    }
}
