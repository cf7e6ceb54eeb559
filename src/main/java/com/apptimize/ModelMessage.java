/*
 * A JSON record that writes nothing of its own beyond what the base record takes from the builder.
 */
package com.apptimize;

import org.json.JSONObject;

class ModelMessage extends JsonRecord {
    ModelMessage(ModelBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeJson(JSONObject json) {
    }
}
