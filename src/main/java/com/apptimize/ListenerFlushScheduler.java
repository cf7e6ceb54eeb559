/*
 * A task that, when run, posts a ListenerFlushTask for itself through the Dispatcher under the
 * environment's log tag.
 */
package com.apptimize;

class ListenerFlushScheduler extends ApptimizeTask {

  final Environment environment;

  ListenerFlushScheduler(Environment environment) {
    this.environment = environment;
  }

  @Override
  public void run() {
    Dispatcher.post(Environment.logTag, new ListenerFlushTask(this));
  }
}
