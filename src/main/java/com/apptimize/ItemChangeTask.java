/*
 * A task that rescopes a view experiment for one item, building the scope from the item's class
 * and view type and passing in the tracker's variant tree.
 */
package com.apptimize;

class ItemChangeTask extends ApptimizeTask {
    final ReportDispatchListener listener;
    final Object item;
    final int viewType;
    final ViewExperiment experiment;

    ItemChangeTask(ReportDispatchListener listener, Object item, int viewType, ViewExperiment experiment) {
        this.listener = listener;
        this.item = item;
        this.viewType = viewType;
        this.experiment = experiment;
    }

    @Override
    public void run() {
        // The scope also carries ViewEngine.strings[4] and a null third argument; the item must be
        // non-null because its class is read here.
        this.experiment.updateScope(ScopeFactory.create(ViewEngine.strings[4], this.item.getClass(), null, this.viewType), this.listener.tracker.variantTree);
    }
}
