/*
 * When run, passes a variant's experiment name and variant name, together with the first-run flag,
 * to one OnExperimentRunListener.
 */
package com.apptimize;

class ExperimentRunNotifyTask extends ApptimizeTask {
  final private Environment environment;
  final private Apptimize.OnExperimentRunListener listener;
  final private Variant abVariant;
  /**
   * Passed on unchanged as the third argument of onExperimentRun.
   */
  final private boolean firstRun;

  ExperimentRunNotifyTask(Environment environment,
                          Apptimize.OnExperimentRunListener listener,
                          Variant abVariant,
                          boolean firstRun) {
    this.environment = environment;
    this.listener = listener;
    this.abVariant = abVariant;
    this.firstRun = firstRun;
  }

  @Override
  public void run() {
    listener.onExperimentRun(abVariant.getExperimentName(),
            abVariant.getVariantName(), firstRun);
  }
}
