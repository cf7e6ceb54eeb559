/*
 * A JSON record that writes how many handle sets its builder held, after the kind that JsonRecord
 * writes.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class HandleListMessage extends JsonRecord {
    final List<KeyValueSet> handles;

    HandleListMessage(HandleListBuilder<?> builder) {
        super(builder);
        this.handles = builder.handles;
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        // Only the count is written, never the sets themselves; three sets add "handles": 3, and a
        // null list leaves the key out.
        if (handles != null) {
            json.put("handles", handles.size());
        }
    }
}
