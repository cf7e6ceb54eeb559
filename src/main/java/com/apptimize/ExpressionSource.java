/*
 * A value source whose value is its expression with the placeholders filled from the context's
 * template values, worked out again on every evaluate. It keeps no state, so reset has nothing to
 * clear.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ExpressionSource extends ValueSource {
    private final String expression;

    ExpressionSource(String expression) {
        this.expression = expression;
    }

    @Override
    public Object evaluate(EvalContext ctx) {
        return Criterion.fillTemplate(expression, ctx.getTemplateValues());
    }

    @Override
    public void reset() {
    }

    @Override
    public void writeJson(JSONObject data) throws JSONException {
        // The expression is written under an empty key.
        data.put("", expression);
    }
}
