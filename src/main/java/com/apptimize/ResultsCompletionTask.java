/*
 * Applies a results snapshot to the environment and then runs the callback, which therefore sees
 * the results already applied; the callback must not be null.
 */
package com.apptimize;

class ResultsCompletionTask extends ApptimizeTask {

  final private Environment environment;
  final private SnapshotData results;
  final private ApptimizeTask completionCallback;

  ResultsCompletionTask(Environment environment,
                        SnapshotData results,
                        ApptimizeTask completionCallback) {
    this.environment = environment;
    this.results = results;
    this.completionCallback = completionCallback;
  }

  @Override
  public void run() {
    environment.applyResults(results);
    completionCallback.run();
  }
}
