package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class BoolSource extends ValueSource {
    private final Boolean value;

    BoolSource(long id, Boolean value) {
        super(null);
        this.id = id;
        this.value = value;
    }

    Boolean getValue() {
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
