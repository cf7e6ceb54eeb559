/*
 * Registers a "textStyle" property for TextView with the binding registry. The property maps the
 * style names to Typeface constants, reads the current style, and applies a new style to the
 * view's existing typeface.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class FontBindings {
    static void register(BindingRegistry registry) {
        try {
            // The names map to the Typeface style ints, which TypeSpec uses to translate values.
            JSONObject mapping = new JSONObject().put("normal", Typeface.NORMAL).put("bold", Typeface.BOLD).put("italic", Typeface.ITALIC).put("bold_italic", Typeface.BOLD_ITALIC);
            registry.registerAndBind(PropertyKey.createWithMapper("textStyle", new TypeSpec<Number>(Number.class, mapping), new ViewAccessor<Integer, TextView>() {
                @Override
                public Class<TextView> getViewClass() {
                    return TextView.class;
                }

                @Override
                public Integer getValue(TextView view) {
                    // A TextView with no typeface reports NORMAL.
                    return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
                }

                @Override
                public void setValue(TextView view, Integer value) {
                    // Passes the current typeface, which may be null, so that only the style
                    // changes.
                    view.setTypeface(view.getTypeface(), value);
                }

                @Override
                public Method findMethod() throws NoSuchMethodException {
                    // Resolves the same two-argument setter that setValue calls.
                    return TextView.class.getMethod("setTypeface", Typeface.class, int.class);
                }
            }));
        } catch (JSONException e) {
            // If the mapping cannot be built, the failure is logged and the property is not
            // registered.
            ApptimizeLog.warning(BindingRegistry.TAG, "", e);
        }
    }
}
