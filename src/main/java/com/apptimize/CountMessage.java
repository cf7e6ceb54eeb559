/*
 * Holds a count copied from its builder and writes it into the record's JSON under the "count"
 * key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountMessage extends JsonRecord {
    final int count;

    CountMessage(CountBuilder<?> builder) {
        super(builder);
        this.count = builder.count;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("count", count);
    }
}
