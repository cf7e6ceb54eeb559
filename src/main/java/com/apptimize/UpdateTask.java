/*
 * When run, reapplies the engine's current variant tree to every activity, popup and object
 * tracker.
 */
package com.apptimize;

class UpdateTask extends ApptimizeTask {
    final ViewEngine owner;

    UpdateTask(ViewEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // getAllTrackers builds a fresh list on each call, so the loop is not affected by trackers
        // that are added while it runs.
        for (ViewExperiment experiment : this.owner.getAllTrackers()) {
            experiment.updateVariants(this.owner.variantTree);
        }
    }
}
