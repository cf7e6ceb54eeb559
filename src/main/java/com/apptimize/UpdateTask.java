package com.apptimize;

class UpdateTask extends ApptimizeTask {
    final ActivityTracker2 owner;

    UpdateTask(ActivityTracker2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (ViewExperiment experiment : this.owner.getAllTrackers()) {
            experiment.updateVariants(this.owner.variantTree);
        }
    }
}
