/*
 * Registers a "textColor" property for TextView that reads and writes the full ColorStateList,
 * converted with ColorStateListConverter, and exposes setTextColor(ColorStateList) for reflective
 * use.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.widget.TextView;

import java.lang.reflect.Method;

class ColorBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("textColor", TypeSpec.OBJECT, new ColorStateListConverter(), new ViewAccessor<ColorStateList, TextView>() {
            @Override
            public Class<TextView> getViewClass() {
                return TextView.class;
            }

            @Override
            public ColorStateList getValue(TextView view) {
                // Returns the whole state list rather than only the current color, so per-state
                // colors survive a read and write back.
                return view.getTextColors();
            }

            @Override
            public void setValue(TextView view, ColorStateList value) {
                view.setTextColor(value);
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                return TextView.class.getMethod("setTextColor", ColorStateList.class);
            }
        }));
    }
}
