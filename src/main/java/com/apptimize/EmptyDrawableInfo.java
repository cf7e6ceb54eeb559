/*
 * Describes an absent drawable as JSON whose only field is type "empty", without using the mapper.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EmptyDrawableInfo extends DrawableInfo {
    @Override
    JSONObject toJson(DrawableMapper mapper) throws JSONException {
        return new JSONObject().put("type", "empty");
    }
}
