/*
 * Registers an "imageAlpha" property for ImageView, read and written as an int and carried as a
 * JSON number through a Number-to-Integer converter.
 */
package com.apptimize;

import android.widget.ImageView;

class ImageBindings {
    static void register(BindingRegistry registry) {
        registry.registerAndBind(PropertyKey.create("imageAlpha", TypeSpec.NUMBER, new PlainConverter<Number, Integer>(Number.class, Integer.class),
                AccessorFactory.<Integer, ImageView>create(ImageView.class, int.class, "imageAlpha")));
    }
}
