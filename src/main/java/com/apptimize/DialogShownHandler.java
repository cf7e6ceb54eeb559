/*
 * Attaches a shown dialog, together with its root view, to the view listeners held by the owning
 * DialogTracker. onInvoke rejects any target that is not a Dialog with a warning. It looks up the
 * root view once, then hands each listener a fresh DialogTarget and that same view. It follows the
 * same path as the dismiss handler, but calls attachView instead of detachView.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogShownHandler extends MethodCallback {
    final DialogTracker owner;
    private static final String logFormat
        = decode("");

    // Reverses the XOR masking of the string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    DialogShownHandler(DialogTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] arguments) {
        boolean flag = ServiceLocator.singlePass;
        if ( !(target instanceof Dialog)) {
            ApptimizeLog.warning(DialogTracker.TAG, String.format(logFormat, target));
            return;
        }

        // Resolved before the loop so that every listener receives the same view instance.
        View view = ViewUtils.getRootViewOf(target);

        for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext();) {
            ViewListener listener = (ViewListener) iterator.next();
            listener.attachView(new DialogTarget(target), view);
            // With ServiceLocator.singlePass set, the loop ends after the first listener.
            if (flag) {
                break;
            }
        }
    }
}
