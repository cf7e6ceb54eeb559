/*
 * Base for values computed against an EvalContext, which can be reset and written to JSON. matches
 * defaults to false, and getId returns the id field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ValueSource {
    static boolean stopFlag;
    long id;

    ValueSource() {}

    public abstract Object evaluate(EvalContext ctx);
    public abstract void reset();
    public abstract void writeJson(JSONObject data) throws JSONException;
    public boolean matches(EvalContext ctx) { return false; }
    long getId() { return id; }

}
