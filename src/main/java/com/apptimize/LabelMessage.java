/*
 * A JSON record that carries one label string from its builder; createDefault gives a builder set
 * to Defaults.VALUE_LABEL.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LabelMessage extends JsonRecord {

    public static LabelBuilder<?> createDefault() {
        return new LabelBuilderImpl(Defaults.VALUE_LABEL);
    }

    private final String value;

    protected LabelMessage(LabelBuilder<?> builder) {
        super(builder);
        this.value = builder.label;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("", value);
    }
}
