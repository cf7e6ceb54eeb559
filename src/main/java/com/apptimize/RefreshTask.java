/*
 * Reloads visual changes from the current config snapshot. The snapshot's change list goes to the
 * image loader, whose completion callback applies the styles tagged with the variant tree's first
 * id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class RefreshTask extends ApptimizeTask {
    final ViewEngine owner;
    final boolean force;

    RefreshTask(ViewEngine owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = this.owner.environment.getConfigSnapshot();
        // Without a snapshot nothing happens unless the refresh is forced; a forced refresh runs
        // with an empty change list.
        if (snapshot == null && !this.force) {
            return;
        }
        List<ChangeEntry> changes = snapshot == null ? new ArrayList<ChangeEntry>() : snapshot.getChanges();
        this.owner.imageLoader.loadImages(changes, new StylesLoadedCallback(this.owner, this.owner.variantTree.getFirstId(), changes));
    }
}
