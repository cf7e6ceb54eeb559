/*
 * When run, enqueues a ShutdownTask on the event bus.
 */
package com.apptimize;

final class ShutdownScheduler extends ApptimizeTask {

  @Override
  public void run() {
    EventBus.enqueue(new ShutdownTask(this));
  }
}
