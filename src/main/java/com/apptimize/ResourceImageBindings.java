/*
 * Registers an imageResource property for ImageView that stores drawable resources by name instead
 * of numeric id. The converter maps an ImageResource to its full resource name and back through
 * the Resources lookups. The accessor applies the id with setImageResource. Reading always throws,
 * so the property can only be written.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.ImageView;

import java.lang.reflect.Method;

class ResourceImageBindings {
    static void register(BindingRegistry registry, final Resources resources, ImageLoader imageLoader) {
        Converter<String, ImageResource> converter = new Converter<String, ImageResource>() {
            @Override
            public Class<String> serializedType() {
                return String.class;
            }

            @Override
            public Class<ImageResource> valueType() {
                return ImageResource.class;
            }

            @Override
            public String serialize(ImageResource value) {
                // getResourceName gives the fully qualified package:type/entry name, which lets
                // deserialize pass null for both type and package.
                return resources.getResourceName(value.id);
            }

            @Override
            public ImageResource deserialize(String value) {
                // getIdentifier returns 0 when no resource has that name, which yields an
                // ImageResource with id 0.
                return new ImageResource(resources.getIdentifier(value, null, null));
            }
        };
        registry.registerAndBind(PropertyKey.create("imageResource", TypeSpec.STRING, converter, new ViewAccessor<ImageResource, ImageView>() {
            @Override
            public Class<ImageView> getViewClass() {
                return ImageView.class;
            }

            @Override
            public ImageResource getValue(ImageView view) {
                // Always throws; the ignorable exception type marks that no current value can be
                // read for this property.
                throw new IgnorableLoadException(null);
            }

            @Override
            public void setValue(ImageView view, ImageResource value) {
                view.setImageResource(value.id);
            }

            @Override
            public Method findMethod() throws NoSuchMethodException {
                return ImageView.class.getMethod("setImageResource", int.class);
            }
        }));
    }
}
