package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntSource extends ValueSource {
    private final Integer value;

    IntSource(long id, Integer value) {
        super(null);
        this.id = id;
        this.value = value;
    }

    Integer getValue() {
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
