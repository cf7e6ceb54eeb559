/*
 * Serializes a solid color drawable as JSON with type "color" and the color int, adding padding to
 * the same object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ColorDrawableInfo extends DrawableInfo {
    private final InsetPadding padding;
    private final int color;

    ColorDrawableInfo(InsetPadding padding, int color) {
        this.padding = padding;
        this.color = color;
    }

    @Override
    JSONObject toJson(DrawableMapper mapper) throws JSONException {
        // The color is stored as a plain int; unlike bitmaps, the mapper is not needed.
        JSONObject json = new JSONObject().put("type", "color").put("color", color);
        padding.toJson(json);
        return json;
    }
}
