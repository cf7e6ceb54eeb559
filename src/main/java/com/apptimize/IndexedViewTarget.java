/*
 * Builds a tree node for a view from the view's runtime class, a fixed target name and an optional
 * position index. Both the constructor and setIndex store the index and then call refresh(), so
 * every index change is followed by a refresh of the node.
 */
package com.apptimize;

import android.view.View;

public class IndexedViewTarget extends ViewTreeNodeImpl {
    /**
     * Same name for every instance, passed to NodeFactory alongside the index.
     */
    private static final String targetName = decode("");
    /**
     * Boxed, so it may be null; it is handed to NodeFactory as is.
     */
    private Integer index;

    // Reverses the XOR masking applied to the stored target name.
    private static String decode(String encoded) {
        // Same per-position XOR scheme as in BindingRegistry, cycling through five masks by index
        // modulo 5 but with a different set of masks.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public IndexedViewTarget(View view, ExperimentTarget parent, Integer index, ViewBinder binder) {
        super(view, parent, null, binder);

        // Set before refresh() so the refresh works with the caller's value rather than an unset
        // field.
        this.index = index;

        this.refresh();
    }

    public void setIndex(Integer index) {
        // Refreshing right after the assignment keeps the node in step with the new index.
        this.index = index;
        this.refresh();
    }

    @Override
    protected PropertyMap createViewNode(View view) {
        // view.getClass() gives the concrete subclass, not the declared View type.
        return NodeFactory.create(view.getClass(), targetName, this.index);
    }
}
