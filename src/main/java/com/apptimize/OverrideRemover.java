/*
 * A task that, when run, removes one property key's entry from a node's overrides map.
 */
package com.apptimize;

import android.view.View;

class OverrideRemover extends ApptimizeTask {
    final ViewTreeNodeImpl node;
    final PropertyKey ref;

    OverrideRemover(ViewTreeNodeImpl node, PropertyKey ref, View view) {
        this.node = node;
        this.ref = ref;
    }

    @Override
    public void run() {
        this.node.overrides.remove(this.ref);
    }
}
