/*
 * Listener for sync events: a refresh, an enabled-state change with its data, and a transition
 * between snapshots.
 */
package com.apptimize;

public interface SyncStateListener {
    void onRefresh();

    void onStateChanged(boolean enabled, SnapshotData snapshotData);

    void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode);
}
