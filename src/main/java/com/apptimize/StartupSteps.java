/*
 * Each method is one step on the shared environment. The publishing steps set the static core and
 * controller fields so other code can reach them.
 */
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

    void initDebugLog() {
        DebugLog.initialize(environment.loadQueue, environment.context, environment, environment.viewEngine);
    }

    void startController() {
        environment.getController().start();
    }

    void publishEnvironment() {
        Apptimize.core = environment;
    }

    void publishController() {
        Apptimize.controller = environment.getController();
    }

    void runDeferredTasks() {
        // Runs on the calling thread instead of being queued.
        new RunDeferredTask(environment).run();
    }

    void reportGuardEvents() {
        // Hands the guard's held events to the load queue.
        guard.flush(environment.loadQueue);
    }

    void addDispatcherFlushListener() {
        // Listeners added here are flushed together through the environment's flushableListeners.
        environment.flushableListeners.add(environment.eventTracker.dispatcher::flush);
    }

    void addTrackerFlushListener() {
        // The tracker can be null, and then no listener is added.
        if (environment.getController().getTracker() != null) {
            environment.flushableListeners.add(environment.getController().getTracker()::flush);
        }
    }

    void scheduleListenerFlush() {
        EventBus.enqueue(new ListenerFlushScheduler(environment));
    }

    void enableLoggingIfGuarded() {
        // Logging is turned on when the guard is not available.
        if (!guard.isAvailable()) {
            Apptimize.onLoggingEnabled();
        }
    }
}
