/*
 * Registers one binding so the visibility of any View can be set by name, with the TypeSpec
 * mapping "visible", "invisible" and "gone" to View's numeric constants.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class VisibilityBindings {
    static void register(BindingRegistry registry) {
        try {
            JSONObject mapping = new JSONObject().put("visible", View.VISIBLE).put("invisible", View.INVISIBLE).put("gone", View.GONE);
            registry.registerAndBind(PropertyKey.createForClass("visibility", new TypeSpec<Number>(Number.class, mapping), View.class));
        } catch (JSONException e) {
            // A JSON failure is only logged, which leaves the property unregistered.
            ApptimizeLog.warning(BindingRegistry.TAG, "", e);
        }
    }
}
