package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DoubleSource extends ValueSource {
    private final Double value;

    DoubleSource(long id, Double value) {
        super(null);
        this.id = id;
        this.value = value;
    }

    Double getValue() {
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
