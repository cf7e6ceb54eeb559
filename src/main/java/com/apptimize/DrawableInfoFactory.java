/*
 * Turns a drawable into a serializable description chosen by type. Null becomes an empty
 * description. Otherwise padding is taken with InsetPadding.fromDrawable, and the drawable is
 * unwrapped with unwrapInset before its type is checked. Bitmap, color and state-list drawables
 * each get their own description. Any other type raises UnsupportedDrawableException, which
 * @SneakyThrows lets escape without a throws clause.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

import lombok.SneakyThrows;

public class DrawableInfoFactory {
    @SneakyThrows
    public static DrawableInfo wrapDrawable(Drawable drawable) {
        if (drawable == null) {
            return new EmptyDrawableInfo();
        }
        InsetPadding padding = InsetPadding.fromDrawable(drawable);
        Drawable unwrapped = InsetPadding.unwrapInset(drawable);
        if (unwrapped instanceof BitmapDrawable) {
            return new BitmapDrawableInfo(padding, (BitmapDrawable) unwrapped);
        }
        if (unwrapped instanceof ColorDrawable) {
            return new ColorDrawableInfo(padding, ((ColorDrawable) unwrapped).getColor());
        }
        if (unwrapped instanceof StateListDrawable) {
            return new StateListDrawableInfo(padding, (StateListDrawable) unwrapped, new ArrayList());
        }
        throw new UnsupportedDrawableException(unwrapped);
    }
}
