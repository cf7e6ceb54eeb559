package com.apptimize;

import java.util.List;

class ListenerNotifier extends ApptimizeTask {
    final Object listener;
    final Class<?> kind;

    ListenerNotifier(EnrollmentChangedRunnable runnable) {
        this(runnable.listener, Apptimize.OnTestEnrollmentChangedListener.class);
    }

    ListenerNotifier(Object listener, Class<?> kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "")) {
            return;
        }
        Environment environment = Apptimize.core;
        if (environment == null) {
            Log2.warningForced(Apptimize.TAG, "");
            return;
        }
        List list = kind == Apptimize.OnTestEnrollmentChangedListener.class ? environment.enrollmentListeners
                : kind == Apptimize.OnTestRunListener.class ? environment.testRunListeners
                : kind == Apptimize.OnExperimentRunListener.class ? environment.experimentRunListeners
                : kind == Apptimize.OnExperimentsProcessedListener.class ? environment.experimentsProcessedListeners
                : environment.metadataStateListeners;
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }
}
