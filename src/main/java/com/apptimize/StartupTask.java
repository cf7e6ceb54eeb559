/*
 * Runs the startup steps in a fixed order and, when task counting is on, adds one to the shared
 * StartupSteps counter.
 */
package com.apptimize;

class StartupTask extends ApptimizeTask {

  final private StartupSteps steps;

  StartupTask(StartupSteps steps) {
    this.steps = steps;
  }

  @Override
  public void run() {
    // Read before the steps run and written back, plus one, only when ApptimizeTask.counting is
    // true.
    int counter = StartupSteps.counter;
    // Runs the startup steps in order.
    steps.initDebugLog();
    steps.startController();
    steps.publishEnvironment();
    steps.publishController();
    steps.runDeferredTasks();
    steps.reportGuardEvents();
    steps.addDispatcherFlushListener();
    steps.addTrackerFlushListener();
    steps.scheduleListenerFlush();
    steps.enableLoggingIfGuarded();
    if (ApptimizeTask.counting) {
      counter++;
      StartupSteps.counter = counter;
    }
  }
}
