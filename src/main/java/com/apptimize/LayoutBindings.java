/*
 * Registers a "minimumHeight" property for View, read and written as an int and carried as a JSON
 * number through a Number-to-Integer converter.
 */
package com.apptimize;

import android.view.View;

class LayoutBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("minimumHeight", TypeSpec.NUMBER, new PlainConverter<Number, Integer>(Number.class, Integer.class),
                AccessorFactory.<Integer, View>create(View.class, int.class, "minimumHeight")));
    }
}
