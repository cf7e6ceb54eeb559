/*
 * Writes a saved value back into a view through its property binding while the node's updating
 * flag is set.
 */
package com.apptimize;

import android.view.View;

class RestoreValueTask extends ApptimizeTask {
    final ViewTreeNodeImpl node;
    final PropertyKey binding;
    final View view;
    final Object value;

    RestoreValueTask(ViewTreeNodeImpl node, PropertyKey binding, View view, Object value) {
        this.node = node;
        this.binding = binding;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        // The previous flag is kept and restored in finally, so a nested restore or a throwing
        // setter leaves it as it was.
        boolean was = this.node.updating;
        this.node.updating = true;
        try {
            this.binding.setValue(this.view, this.value);
        } finally {
            this.node.updating = was;
        }
    }
}
