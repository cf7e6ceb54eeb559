package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class DrawableUtils {
    static Drawable getInnerDrawable(InsetDrawable drawable) {
        return drawable.getDrawable();
    }
}
