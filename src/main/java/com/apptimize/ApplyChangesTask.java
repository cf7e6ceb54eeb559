/*
 * Applies a node's snapshot property changes to one view. For each change it resolves a binding by
 * name, keeps the view's current value the first time that binding is touched so it can be
 * restored, and sets the new value only when it differs. Afterwards applyOverrides receives the
 * set of bindings touched, and saved values for bindings no longer touched are dropped.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ApplyChangesTask extends ApptimizeTask {
    final ViewTreeNodeImpl node;
    final View view;

    ApplyChangesTask(ViewTreeNodeImpl node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        Set<PropertyKey> applied = new HashSet<>();
        boolean was = this.node.updating;
        // updating is raised for the loop and restored to its earlier value rather than to false,
        // so a nested run keeps the outer caller's flag.
        this.node.updating = true;
        try {
            for (PropertyChange renderer : this.node.snapshot.getPropertyChanges()) {
                PropertyKey binding = this.node.extractor.findBinding(this.view, renderer.getName());
                // Names with no binding are skipped, and so is any later change that maps to a
                // binding already handled; only the first change for a binding applies.
                if (binding == null || !applied.add(binding)) {
                    continue;
                }
                try {
                    Object current = binding.getValue(this.view);
                    // Only the first saved value is kept, so later runs never overwrite it with a
                    // value this task set itself.
                    if (!this.node.overrides.containsKey(binding)) {
                        this.node.overrides.put(binding, current);
                    }
                    if (!JsonConverter.valuesEqual(current, renderer.getValue())) {
                        binding.setValue(this.view, renderer.getValue());
                    }
                } catch (JSONException | LoadException e) {
                    ApptimizeLog.warning(ViewTreeNodeImpl.TAG, "", e);
                }
            }
        } finally {
            this.node.updating = was;
        }
        this.node.applyOverrides(applied);
        // Runs after applyOverrides, so that call still sees saved values for bindings this pass
        // no longer touches.
        this.node.overrides.keySet().retainAll(applied);
    }
}
