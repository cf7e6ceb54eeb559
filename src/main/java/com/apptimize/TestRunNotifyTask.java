/*
 * Reports a test run to one OnTestRunListener and turns the boolean first-run flag into an
 * IsFirstTestRun value.
 */
package com.apptimize;

class TestRunNotifyTask extends ApptimizeTask {
  final private Environment environment;
  final private Apptimize.OnTestRunListener listener;
  final private ApptimizeTestInfo testInfo;
  final private boolean firstRun;

  TestRunNotifyTask(Environment environment,
                    Apptimize.OnTestRunListener listener,
                    ApptimizeTestInfo testInfo,
                    boolean firstRun) {
    this.environment = environment;
    this.listener = listener;
    this.testInfo = testInfo;
    this.firstRun = firstRun;
  }

  @Override
  public void run() {
    // true maps to YES and false maps to NO.
    listener.onTestRun(testInfo,
            firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
  }
}
