/*
 * Registers a textSize property for TextView that converts plain numbers to floats. It reads and
 * writes the size in scaled pixels, so stored values match what setTextSize expects with SP units.
 */
package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

class ResourceBindings {
    static void register(BindingRegistry registry, final Resources resources) {
        registry.registerAndBind(PropertyKey.create("textSize", TypeSpec.NUMBER, new PlainConverter<Number, Float>(Number.class, Float.class), new ViewAccessor<Float, TextView>() {
            @Override
            public Class<TextView> getViewClass() {
                return TextView.class;
            }

            @Override
            public Float getValue(TextView view) {
                // getTextSize returns raw pixels, and dividing by scaledDensity gives sp. For
                // example, 42px at a scaledDensity of 2.625 reads back as 16.
                return view.getTextSize() / resources.getDisplayMetrics().scaledDensity;
            }

            @Override
            public void setValue(TextView view, Float value) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                // The two-argument setter is the method looked up, which matches the unit-and-size
                // call made in setValue.
                return TextView.class.getMethod("setTextSize", int.class, float.class);
            }
        }));
    }
}
