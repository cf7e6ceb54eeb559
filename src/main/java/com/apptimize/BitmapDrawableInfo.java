/*
 * Serializes a bitmap drawable as JSON with type "bitmap" and the URI that the mapper gives it
 * after registering the drawable.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

class BitmapDrawableInfo extends DrawableInfo {
    private final InsetPadding padding;
    private final BitmapDrawable drawable;

    BitmapDrawableInfo(InsetPadding padding, BitmapDrawable drawable) {
        this.padding = padding;
        this.drawable = drawable;
    }

    @Override
    JSONObject toJson(DrawableMapper mapper) throws JSONException, URISyntaxException {
        // Registration comes before the toUri lookup on the same mapper.
        mapper.register(drawable);
        JSONObject json = new JSONObject().put("type", "bitmap").put("uri", mapper.toUri(drawable).toString());
        // Padding fields are added into the same object, not nested under their own key.
        padding.toJson(json);
        return json;
    }
}
