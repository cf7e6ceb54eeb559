/*
 * Sync listener that asks the tracker to send keys on every state change or snapshot transition,
 * and ignores refreshes.
 */
package com.apptimize;

class ConfigListener implements SyncStateListener {
    private final ApptimizeTracker tracker;

    ConfigListener(ApptimizeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onStateChanged(boolean enabled, SnapshotData snapshotData) {
        tracker.sendKeys();
    }

    @Override
    public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
        tracker.sendKeys();
    }
}
