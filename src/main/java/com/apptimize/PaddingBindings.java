/*
 * Registers and binds the numeric paddingBottom property, read through getPaddingBottom and kept
 * as Number both serialized and in memory.
 */
package com.apptimize;

import android.view.View;

class PaddingBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("paddingBottom", TypeSpec.NUMBER, new PlainConverter<Number, Number>(Number.class, Number.class),
                new ViewPaddingBottomProperty(Number.class, View.class, "getPaddingBottom")));
    }
}
