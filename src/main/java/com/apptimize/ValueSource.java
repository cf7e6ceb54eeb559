package com.apptimize;

import org.json.JSONObject;

abstract class ValueSource {
    private ValueSource() {}

    public abstract Object evaluate(EvalContext ctx);
    public abstract void reset();
    public abstract void writeJson(JSONObject data);
    public boolean matches(EvalContext ctx) { return false; }

    ValueSource(ValueSourceAccess access) {
        this();
    }
}
