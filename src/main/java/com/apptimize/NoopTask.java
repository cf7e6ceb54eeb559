/*
 * A task whose run has no effect, for use where a task object is required but no work is needed.
 */
package com.apptimize;

class NoopTask extends ApptimizeTask {

  final private Environment environment;

  NoopTask(Environment environment) {
    this.environment = environment;
  }

  @Override
  public void run() {
    // no operation
  }
}
