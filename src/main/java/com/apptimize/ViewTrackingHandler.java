/*
 * Handles an intercepted call on a View by finding that view's node in the owning ViewTracker's
 * tree and posting a NodeUpdateTask for it to the tracker's dispatcher. Targets that are not Views
 * are logged as warnings and ignored.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewTrackingHandler extends MethodCallback {
    final ViewTracker owner;
    private static final String logFormat = decode(
            "");

    // Reverses the XOR masking of the string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ViewTrackingHandler(ViewTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args) {
        if ( !(target instanceof View)) {
            ApptimizeLog.warning(ViewTracker.TAG, String.format(logFormat, target));
            return;
        }
        // A view with no matching node creates no task, so untracked views are skipped without a
        // log.
        ViewTreeNode node = owner.nodeFinder.findNode((View) target);
        if (null != node) {
            // The update runs later through the dispatcher rather than inside the intercepted
            // call, and the task receives both this handler and the node.
            owner.dispatcher.post(new NodeUpdateTask(this, node));
        }
    }
}
