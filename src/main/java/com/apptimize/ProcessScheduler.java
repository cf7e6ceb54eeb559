package com.apptimize;

class ProcessScheduler extends ApptimizeTask {

  final Environment environment;

  ProcessScheduler(Environment environment) {
    this.environment = environment;
  }

  @Override
  public void run() {
    Dispatcher.post(Environment.logTag, new ListenerFlushTask(this));
  }
}
