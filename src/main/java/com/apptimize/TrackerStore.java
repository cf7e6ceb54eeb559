/*
 * Keeps, for each key, an experiment and a list of property-map scopes in two parallel maps that
 * share the weak-or-strong choice made at construction. Entries are stored and read independently,
 * so a key may have only one of the two. getKeys merges both key sets, and remove drops both
 * entries.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class TrackerStore<K> {
    private final Map<K, ViewExperiment> experiments;
    private final Map<K, List<PropertyMap>> scopes;

    TrackerStore(boolean weak) {
        // With weak maps, an entry disappears once its key is no longer strongly reachable
        // elsewhere, so keys can be collected without an explicit remove.
        this.experiments = weak ? new WeakHashMap<K, ViewExperiment>() : new HashMap<K, ViewExperiment>();
        this.scopes = weak ? new WeakHashMap<K, List<PropertyMap>>() : new HashMap<K, List<PropertyMap>>();
    }

    ViewExperiment getExperiment(K key) {
        return this.experiments.get(key);
    }

    void putExperiment(K key, ViewExperiment experiment) {
        this.experiments.put(key, experiment);
    }

    List<PropertyMap> getScopes(K key) {
        return this.scopes.get(key);
    }

    void putScopes(K key, List<PropertyMap> list) {
        this.scopes.put(key, list);
    }

    Collection<ViewExperiment> getExperiments() {
        // Returns a copy so callers can iterate while the underlying map changes.
        return new ArrayList<>(this.experiments.values());
    }

    Collection<K> getKeys() {
        // Experiment keys come first, then keys that have only scopes, each listed once; the
        // contains check makes this quadratic in the number of keys.
        List<K> keys = new ArrayList<>(this.experiments.keySet());
        for (K key : this.scopes.keySet()) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    void remove(K key) {
        this.experiments.remove(key);
        this.scopes.remove(key);
    }
}
