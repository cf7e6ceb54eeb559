/*
 * Describes a StateListDrawable as JSON: each state set with a description of its drawable, plus
 * the padding.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.List;

class StateListDrawableInfo extends DrawableInfo {
    private final InsetPadding padding;
    private final StateListDrawable drawable;
    private final List<DrawableInfo> states;

    StateListDrawableInfo(InsetPadding padding, StateListDrawable drawable, List<DrawableInfo> states) {
        this.padding = padding;
        this.drawable = drawable;
        this.states = states;
        // The constructor appends wrappers to the list it is given. The list must start empty so
        // that index i matches state i in toJson.
        for (int i = 0; i < drawable.getStateCount(); i++) {
            states.add(DrawableInfoFactory.wrapDrawable(drawable.getStateDrawable(i)));
        }
    }

    @Override
    JSONObject toJson(DrawableMapper mapper) throws JSONException, URISyntaxException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < states.size(); i++) {
            // Each entry pairs the state set at index i with the JSON of the wrapped drawable at
            // the same index.
            array.put(new JSONObject()
                    .put("state", new JSONArray(drawable.getStateSet(i)))
                    .put("drawable", states.get(i).toJson(mapper)));
        }
        JSONObject json = new JSONObject().put("type", "stateList").put("states", array);
        // The padding fields are written into the same top-level object.
        padding.toJson(json);
        return json;
    }
}
