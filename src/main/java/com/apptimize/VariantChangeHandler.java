package com.apptimize;

class VariantChangeHandler implements ViewStateListener {
    final ActivityTracker2 owner;

    VariantChangeHandler(ActivityTracker2 owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        ActivityTracker2.access$4000(this.owner, true);
    }

    @Override
    public void onStateChanged(boolean enabled, SnapshotData snapshotData) {
        ActivityTracker2.access$4000(this.owner, false);
    }

    @Override
    public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
        ActivityTracker2.access$4000(this.owner, false);
    }
}
