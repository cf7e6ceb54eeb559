/*
 * Treats a color as a packed ARGB int: toChannels splits it with Color's accessors. fromRgb
 * repacks red, green and blue, and Color.rgb makes the result fully opaque.
 */
package com.apptimize;

import android.graphics.Color;

public class IntegerColorConverter extends ColorConverter<Integer> {
    @Override
    public Class<Integer> valueType() {
        return Integer.class;
    }

    @Override
    protected Integer fromRgb(int r, int g, int b) {
        return Integer.valueOf(Color.rgb(r, g, b));
    }

    @Override
    protected int[] toChannels(Integer color) {
        int argb = color.intValue();
        return new int[]{Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb)};
    }
}
