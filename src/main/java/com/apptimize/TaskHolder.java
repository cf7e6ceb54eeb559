/*
 * Pairs a task with its event bus and a started flag that starts out false.
 */
package com.apptimize;

class TaskHolder {
  final private EventBus eventBus;
  ApptimizeTask task;
  boolean started;

  TaskHolder(EventBus eventBus, ApptimizeTask task) {
    this.eventBus = eventBus;
    this.started = false;
    this.task = task;
  }
}
