/*
 * Exposes a view's bottom padding as a reflective Number property. findMethod returns a public
 * View method with four int parameters, looked up by a name held in a decoded constant. setValue
 * sets the new bottom padding through setPadding and keeps the view's current left, top and right
 * padding.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class ViewPaddingBottomProperty extends ReflectiveProperty<Number, View> {

    ViewPaddingBottomProperty(Class type, Class classOfTarget, String commaDelimitedPath) {
        super(type, classOfTarget, commaDelimitedPath);
    }

    private static final String paddingMethodName
        = decode("");

    // Reverses the XOR masking of the string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Method findMethod() throws NoSuchMethodException {
        // getMethod throws NoSuchMethodException if View has no public method with this name and
        // four int parameters.
        return View.class.getMethod(paddingMethodName, int.class, int.class, int.class, int.class);
    }

    @Override
    public void setValue(View view, Number padding) {
        // The other three sides are read back first because setPadding replaces all four. intValue
        // truncates the new value, so 12.7 becomes 12.
        int currentLeftPadding = view.getPaddingLeft();
        int currentTopPadding = view.getPaddingTop();
        int currentRightPadding = view.getPaddingRight();
        view.setPadding(currentLeftPadding, currentTopPadding, currentRightPadding, padding.intValue());
    }
}
