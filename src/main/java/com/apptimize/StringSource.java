package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringSource extends ValueSource {
    private final String value;

    StringSource(long id, String value) {
        super(null);
        this.id = id;
        this.value = value;
    }

    String getValue() {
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
