package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ImageItem {
    private final Object payload;

    ImageItem(Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return payload;
    }

    static ImageItem fromJson(JSONObject json) throws JSONException {
        Object payload = json.opt("payload");
        if (json.has("trigger")) {
            return new ChangeOverlay(json.getString("trigger"), payload);
        }
        return new ChangeRenderer(json.getString("property"), json.get("value"), payload);
    }

    abstract JSONObject toJson() throws JSONException;
}
