/*
 * Applies loaded styles on an activity event, but only if the variant tree's first id still equals
 * the style version they were loaded for; Objects.equals counts two nulls as equal. After the
 * change, trackers are updated from the tree, and if sActivityDepth was nonzero when read at the
 * start, only the first tracker is updated.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Objects;

class StyleCallback extends PendingEvent {
    final StylesLoadedCallback owner;

    StyleCallback(StylesLoadedCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onActivity(Activity activity) {
        int depth = ViewEngine.sActivityDepth;
        if (Objects.equals(this.owner.controller.variantTree.getFirstId(), this.owner.styleVersion)) {
            this.owner.controller.variantTree.applyChanges(this.owner.styles);
            for (ViewExperiment viewExperiment : this.owner.controller.getAllTrackers()) {
                viewExperiment.updateVariants(this.owner.controller.variantTree);
                if (depth != 0) {
                    return;
                }
            }
        }
    }
}
