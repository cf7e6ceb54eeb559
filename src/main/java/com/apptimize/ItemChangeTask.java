package com.apptimize;

class ItemChangeTask extends ApptimizeTask {
    final ReportDispatchListener listener;
    final Object item;
    final int count;
    final ViewExperiment experiment;

    ItemChangeTask(ReportDispatchListener listener, Object item, int count, ViewExperiment experiment) {
        this.listener = listener;
        this.item = item;
        this.count = count;
        this.experiment = experiment;
    }

    @Override
    public void run() {
        ActivityTracker2 tracker = this.listener.tracker;
        this.experiment.updateScope(ScopeFactory.create(ActivityTracker2.strings[4], this.item.getClass(), null, this.count), tracker.variantTree);
    }
}
