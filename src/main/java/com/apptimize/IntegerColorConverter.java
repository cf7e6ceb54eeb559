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
    protected int[] toChannels(Integer num) {
        int intValue = num.intValue();
        return new int[]{Color.red(intValue), Color.green(intValue), Color.blue(intValue), Color.alpha(intValue)};
    }
}
