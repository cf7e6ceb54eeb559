/*
 * Notifies the view listeners of the owning DialogTracker that a dialog has been dismissed, so
 * they detach it. onInvoke first checks that the intercepted call's target is a Dialog, and
 * otherwise logs a warning and stops. It then walks the shared owner.listeners collection and
 * gives each listener its own DialogTarget wrapping that dialog.
 */
package com.apptimize;

import android.app.Dialog;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogDismissHandler extends MethodCallback {
    private static final String logFormat = decode(
            "");

    // Reverses the XOR masking of the string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so index 7 gives 7 % 5 = 2 and that character
            // is XORed with 1.
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    final DialogTracker owner;

    DialogDismissHandler(DialogTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        // Read once before the loop; when it is true, only the first listener in iteration order
        // is notified.
        boolean flag = ServiceLocator.singlePass;
        if ( !(target instanceof Dialog)) {
            ApptimizeLog.warning(DialogTracker.TAG, String.format(logFormat, target));
            return;
        }

        for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext();) {
            ViewListener listener = (ViewListener) iterator.next();
            // A new DialogTarget is built on each pass, so every listener gets a separate wrapper
            // around the same dialog.
            listener.detachView(new DialogTarget(target));
            if (flag) {
                break;
            }
        }
    }
}
