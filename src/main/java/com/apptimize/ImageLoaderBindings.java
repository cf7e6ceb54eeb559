/*
 * Registers an "image" property for ImageView whose value is a Drawable carried as its URI string.
 * The converter maps drawables to URIs through the loader's drawableUris and back through its
 * drawableCache, so only drawables the loader has recorded or cached can cross. The accessor reads
 * and writes the view's drawable directly.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.net.URI;

import org.json.JSONException;

class ImageLoaderBindings {
    static void register(BindingRegistry registry, final ImageLoader imageLoader) {
        Converter<String, Drawable> converter = new Converter<String, Drawable>() {
            @Override
            public Class<String> serializedType() {
                return String.class;
            }

            @Override
            public Class<Drawable> valueType() {
                return Drawable.class;
            }

            @Override
            public String serialize(Drawable value) {
                // A drawable with no recorded URI can't be written out, so serialization fails
                // with IgnorableLoadException.
                URI uri = imageLoader.drawableUris.get(value);
                if (uri == null) {
                    throw new IgnorableLoadException(null);
                }
                return uri.toString();
            }

            @Override
            public Drawable deserialize(String value) throws JSONException {
                // URI.create throws IllegalArgumentException on bad syntax; a well-formed URI
                // whose drawable is not cached fails with a JSONException that carries the string.
                Drawable drawable = imageLoader.drawableCache.get(URI.create(value));
                if (drawable == null) {
                    throw new JSONException(value);
                }
                return drawable;
            }
        };
        registry.registerAndBind(PropertyKey.create("image", TypeSpec.STRING, converter, new ViewAccessor<Drawable, ImageView>() {
            @Override
            public Class<ImageView> getViewClass() {
                return ImageView.class;
            }

            @Override
            public Drawable getValue(ImageView view) {
                return view.getDrawable();
            }

            @Override
            public void setValue(ImageView view, Drawable value) {
                view.setImageDrawable(value);
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                // Found by reflection as the public setter that takes a Drawable, since getMethod
                // finds only public members.
                return ImageView.class.getMethod("setImageDrawable", Drawable.class);
            }
        }));
    }
}
