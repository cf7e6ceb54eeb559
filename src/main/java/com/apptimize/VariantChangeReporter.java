/*
 * Listens to sync state and, on each configuration transition, asks the engine's command handler
 * to notify its listeners, while ignoring refreshes and state changes.
 */
package com.apptimize;

class VariantChangeReporter implements SyncStateListener {
    final ViewEngine owner;

    VariantChangeReporter(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onStateChanged(boolean enabled, SnapshotData snapshotData) {
    }

    @Override
    public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
        // getCommandHandler creates an OverlayHandler if none exists yet, so this call always has
        // a handler.
        this.owner.getCommandHandler().notifyListeners();
    }
}
