/*
 * Carries a tag string taken from its builder and writes it under the "tag" key when JsonRecord
 * serializes the record.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TagMessage extends JsonRecord {
    final String tag;

    TagMessage(TagBuilder<?> builder) {
        super(builder);
        this.tag = builder.tag;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("tag", tag);
    }
}
