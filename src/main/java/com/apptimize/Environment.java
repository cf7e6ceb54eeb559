package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class Environment {
    static final String logTag = Environment.class.getSimpleName();

    private final List<ApptimizeTask> deferred = new ArrayList<>();

    synchronized void defer(ApptimizeTask task) {
        deferred.add(task);
    }

    void runDeferred() {
        List<ApptimizeTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(deferred);
            deferred.clear();
        }
        for (ApptimizeTask task : tasks) {
            Dispatcher.post(logTag, task);
        }
    }
}
