/*
 * Builds a LifecycleManager from the application context and from the class loader of a second
 * context. It publishes the result through an AtomicReference, so the thread that scheduled the
 * task can read it after the task runs.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitRunnable extends ApptimizeTask {
    final Context appContext;
    final AtomicReference managerReference;
    final Context context;

    ManagerInitRunnable(Context appContext, Context context, AtomicReference managerReference) {
        this.appContext = appContext;
        this.context = context;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // appContext must be an Application; otherwise the cast throws ClassCastException and
        // nothing is stored.
        managerReference.set(new LifecycleManager((Application)this.appContext, this.context.getClassLoader()));
    }
}
