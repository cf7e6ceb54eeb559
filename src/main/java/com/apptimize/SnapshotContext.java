/*
 * Supplies one view's property values by key, preferring pending overrides over values read live
 * through the view's binding.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

class SnapshotContext implements ValueProvider {
    private final BindingRegistry registry;
    private final View view;
    private final Map<PropertyKey<?, ?, ?>, Object> overrides;

    SnapshotContext(BindingRegistry registry, View view, Map<PropertyKey<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(String key) {
        // A key with no binding for this view gives null.
        PropertyKey<?, ?, ?> binding = this.registry.findBinding(this.view, key);
        if (binding == null) {
            return null;
        }
        // The check uses containsKey rather than get, so an override of null is returned as null
        // instead of falling through to the view.
        if (this.overrides.containsKey(binding)) {
            return this.overrides.get(binding);
        }
        try {
            return binding.getValue(this.view);
        } catch (JSONException | LoadException e) {
            return null;
        }
    }
}
