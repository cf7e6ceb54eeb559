package com.apptimize;

public interface ViewStateListener {
    void onRefresh();

    void onStateChanged(boolean enabled, SnapshotData snapshotData);

    void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode);
}
