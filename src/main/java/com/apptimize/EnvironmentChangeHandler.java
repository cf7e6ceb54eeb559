/*
 * Turns sync-state callbacks into refreshes of the owning ViewEngine. An explicit refresh request
 * forces the refresh by passing true, while state changes and snapshot transitions pass false.
 */
package com.apptimize;

class EnvironmentChangeHandler implements SyncStateListener {
    final ViewEngine owner;

    EnvironmentChangeHandler(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        this.owner.refresh(true);
    }

    @Override
    public void onStateChanged(boolean enabled, SnapshotData snapshotData) {
        this.owner.refresh(false);
    }

    @Override
    public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
        this.owner.refresh(false);
    }
}
