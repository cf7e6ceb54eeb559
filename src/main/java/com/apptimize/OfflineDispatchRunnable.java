/*
 * Holds a requested offline flag and, when run, enqueues an OfflineModeRunnable on EventBus to
 * apply it.
 */
package com.apptimize;

final class OfflineDispatchRunnable extends ApptimizeTask {
  final boolean offline;

  OfflineDispatchRunnable(boolean offline) {
    this.offline = offline;
  }

  @Override
  public void run() {
    EventBus.enqueue(new OfflineModeRunnable(this));
  }
}
