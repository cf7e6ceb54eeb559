package com.apptimize;

class NodeUpdateTask extends ApptimizeTask {
    final ViewTrackingHandler handler;
    final ExperimentTracker node;

    NodeUpdateTask(ViewTrackingHandler handler, ExperimentTracker node) {
        this.handler = handler;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refreshChildren();
    }
}
