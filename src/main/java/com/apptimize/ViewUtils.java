/*
 * Static helpers for Android views: finding the root view of an activity, a dialog or a popup
 * window, reading a root view's position on screen, and testing whether a view is hidden.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();
    public static boolean debugEnabled = false;
    private static final String prefix = decode("");

    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    public static View getRootViewOf(Object dialog) {
        if (dialog instanceof Dialog) {
            return ((Dialog) dialog).getWindow().getDecorView().getRootView();
        }
        if (dialog instanceof PopupWindow) {
            return ((PopupWindow) dialog).getContentView().getRootView();
        }
        // Objects other than a Dialog or PopupWindow, null included, produce a logged warning and
        // a null result.
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(dialog);
        ApptimizeLog.warning(TAG, sb.toString());
        return null;
    }

    public static Point getScreenLocation(View child) {
        // Only a view that is its own root gets real screen coordinates; any other view gets (0,
        // 0).
        if (child == child.getRootView()) {
            int[] coord = new int[2];
            child.getLocationOnScreen(coord);
            return new Point(coord[0], coord[1]);
        }
        return new Point(0, 0);
    }

    public static boolean isHidden(View v) {
        // Only this view's own visibility flag is checked, so a VISIBLE view inside a hidden
        // parent still counts as shown.
        return v.getVisibility() == View.INVISIBLE || v.getVisibility() == View.GONE;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int keyIndex = i % 5;
            chars[i] = (char) (chars[i] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 34 : 127 : 74 : 16 : 75));
        }
        return new String(chars).intern();
    }
}
