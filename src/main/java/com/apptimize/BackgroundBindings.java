/*
 * Registers a "backgroundColor" view property whose accessor reads and writes a View's solid
 * background color, converted with IntegerColorConverter. findMethod exposes
 * View.setBackgroundColor(int) for reflective use.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.lang.reflect.Method;

class BackgroundBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("backgroundColor", TypeSpec.OBJECT, new IntegerColorConverter(), new ViewAccessor<Integer, View>() {
            @Override
            public Class<View> getViewClass() {
                return View.class;
            }

            @Override
            public Integer getValue(View view) {
                // Only a ColorDrawable has a single color to read; any other background, or none
                // at all, throws IgnorableLoadException instead of returning a value.
                if (!(view.getBackground() instanceof ColorDrawable)) {
                    throw new IgnorableLoadException(null);
                }
                return ((ColorDrawable) view.getBackground()).getColor();
            }

            @Override
            public void setValue(View view, Integer value) {
                view.setBackgroundColor(value);
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                return View.class.getMethod("setBackgroundColor", int.class);
            }
        }));
    }
}
