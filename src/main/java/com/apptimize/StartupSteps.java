package com.apptimize;

// The last steps of the start, run in order once the components are built.
class StartupSteps {
    static int counter;

    final Environment environment;
    final ExperimentCache guard;

    StartupSteps(Environment environment, ExperimentCache guard) {
        this.environment = environment;
        this.guard = guard;
    }

    void stepOne() {
        DebugLog.initialize(environment.loadQueue, environment.context, environment, environment.viewEngine);
    }

    void stepTwo() {
        environment.getController().start();
    }

    void stepThree() {
        Apptimize.core = environment;
    }

    void stepFour() {
        Apptimize.controller = environment.getController();
    }

    void stepFive() {
        new InvokeOuterTask(environment).run();
    }

    void stepSix() {
        guard.flush(environment.loadQueue);
    }

    void stepSeven() {
        environment.flushableListeners.add(environment.eventTracker.dispatcher::flush);
    }

    void stepEight() {
        if (environment.getController().getTracker() != null) {
            environment.flushableListeners.add(environment.getController().getTracker()::flush);
        }
    }

    void stepNine() {
        EventBus.enqueue(new ProcessScheduler(environment));
    }

    void stepTen() {
        if (!guard.isAvailable()) {
            Apptimize.onLoggingEnabled();
        }
    }
}
