/*
 * Registers two TextView properties: text, a string converted to CharSequence and set through the
 * text accessor, and gravity, a number whose names top, center_vertical and bottom map to Gravity
 * constants and are applied by TextGravityProperty.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class TextBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("text", TypeSpec.STRING, new PlainConverter<String, CharSequence>(String.class, CharSequence.class),
                AccessorFactory.<CharSequence, TextView>create(TextView.class, CharSequence.class, "text")));
        try {
            JSONObject mapping = new JSONObject().put("top", Gravity.TOP).put("center_vertical", Gravity.CENTER_VERTICAL).put("bottom", Gravity.BOTTOM);
            registry.registerAndBind(PropertyKey.createWithMapper("gravity", new TypeSpec<Number>(Number.class, mapping), new TextGravityProperty()));
        } catch (JSONException e) {
            // If building the name mapping fails, only gravity is skipped, because text is already
            // registered.
            ApptimizeLog.warning(BindingRegistry.TAG, "", e);
        }
    }
}
