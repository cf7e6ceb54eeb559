package com.apptimize;

class StartupTask extends ApptimizeTask {

  final private StartupSteps steps;

  StartupTask(StartupSteps steps) {
    this.steps = steps;
  }

  @Override
  public void run() {
    int counter = StartupSteps.counter;
    // Runs the startup steps in order.
    steps.stepOne();
    steps.stepTwo();
    steps.stepThree();
    steps.stepFour();
    steps.stepFive();
    steps.stepSix();
    steps.stepSeven();
    steps.stepEight();
    steps.stepNine();
    steps.stepTen();
    if (ApptimizeTask.counting) {
      counter++;
      StartupSteps.counter = counter;
    }
  }
}
