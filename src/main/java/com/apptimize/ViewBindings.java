/*
 * Registers View alpha as a numeric property that is converted to float and set through the alpha
 * accessor on any View.
 */
package com.apptimize;

import android.view.View;

class ViewBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("alpha", TypeSpec.NUMBER, new PlainConverter<Number, Float>(Number.class, Float.class),
                AccessorFactory.<Float, View>create(View.class, float.class, "alpha")));
    }
}
