/*
 * Signals a drawable that cannot be handled and uses its string form as the message, so a null
 * drawable gives "null".
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

class UnsupportedDrawableException extends Exception {
    UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable));
    }
}
