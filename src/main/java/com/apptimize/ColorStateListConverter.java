/*
 * Maps a ColorStateList to the shared JSON color format using only its default color. The way back
 * builds a single-color list from red, green and blue, so per-state colors are not carried
 * through.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListConverter extends ColorConverter<ColorStateList> {
    @Override
    public Class<ColorStateList> valueType() {
        return ColorStateList.class;
    }

    @Override
    protected int[] toChannels(ColorStateList colorStateList) {
        boolean state = Flags.state;
        int defaultColor = colorStateList.getDefaultColor();
        int[] channels = new int[]{Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor), Color.alpha(defaultColor)};
        if (ApptimizeTask.toggle) {
            Flags.state = !state;
        }
        return channels;
    }

    @Override
    protected ColorStateList fromRgb(int r, int g, int b) {
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }
}
