/*
 * Exposes only the vertical part of a TextView's gravity as an integer property. getValue masks
 * the current gravity with VERTICAL_GRAVITY_MASK, and setValue passes the new value and that same
 * mask to ViewAccessor.applyGravity. findMethod looks up a public TextView method that takes a
 * single int, whose name is held in methodName.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class TextGravityProperty extends ViewAccessor<Integer, TextView> {
    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method findMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(methodName, int.class);
    }

    @Override
    public void setValue(TextView view, Integer value) {
        // Unboxing through intValue throws NullPointerException for a null value.
        ViewAccessor.applyGravity(view, value.intValue(), Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(TextView view) {
        // Example: a gravity of CENTER (0x11) masked with 0x70 gives 0x10, which is
        // CENTER_VERTICAL.
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private static final String methodName = decode("");

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
