/*
 * Base for change items that carry an optional payload, with a JSON factory that picks the
 * subtype.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ChangeItem {
    private final Object payload;

    ChangeItem(Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return payload;
    }

    static ChangeItem fromJson(JSONObject json) throws JSONException {
        // opt returns null when there is no payload key, so the payload is optional.
        Object payload = json.opt("payload");
        // A "trigger" key wins even if property and value are also present; otherwise both
        // "property" and "value" are required.
        if (json.has("trigger")) {
            return new TriggerChange(json.getString("trigger"), payload);
        }
        return new PropertyChange(json.getString("property"), json.get("value"), payload);
    }

    abstract JSONObject toJson() throws JSONException;
}
