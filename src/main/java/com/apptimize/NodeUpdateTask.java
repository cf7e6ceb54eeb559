/*
 * A runnable task that, when run, has its stored view-tree node refresh its own children.
 */
package com.apptimize;

class NodeUpdateTask extends ApptimizeTask {
    final ViewTrackingHandler handler;
    final ViewTreeNode node;

    NodeUpdateTask(ViewTrackingHandler handler, ViewTreeNode node) {
        this.handler = handler;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refreshChildren();
    }
}
