/*
 * Registers a listener in one of Environment's listener lists, chosen by the kind class passed to
 * the constructor.
 */
package com.apptimize;

import java.util.List;

class AddListenerTask extends CoreTask {
    final Object listener;
    final Class<?> kind;

    AddListenerTask(AddEnrollmentListenerDispatch runnable) {
        this(runnable.listener, Apptimize.OnTestEnrollmentChangedListener.class);
    }

    AddListenerTask(Object listener, Class<?> kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    void read(Environment environment) {
        // Any kind not matched by the first four checks, including MetadataStateChangedListener,
        // falls through to metadataStateListeners.
        List list = kind == Apptimize.OnTestEnrollmentChangedListener.class ? environment.enrollmentListeners
                : kind == Apptimize.OnTestRunListener.class ? environment.testRunListeners
                : kind == Apptimize.OnExperimentRunListener.class ? environment.experimentRunListeners
                : kind == Apptimize.OnExperimentsProcessedListener.class ? environment.experimentsProcessedListeners
                : environment.metadataStateListeners;
        // Null listeners and listeners already in the list are ignored, so registering the same
        // one twice leaves a single entry.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }
}
