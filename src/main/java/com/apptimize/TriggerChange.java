/*
 * Holds a trigger name plus the payload kept by ChangeItem and serializes both, leaving out the
 * payload key when the payload is null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TriggerChange extends ChangeItem {
    private final String trigger;

    TriggerChange(String trigger, Object payload) {
        super(payload);
        this.trigger = trigger;
    }

    String getTrigger() {
        return trigger;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("trigger", trigger).putOpt("payload", getPayload());
    }
}
