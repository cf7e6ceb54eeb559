/*
 * Task that runs its read step against the shared core after two early-exit checks.
 */
package com.apptimize;

abstract class CoreTask extends ApptimizeTask {
    abstract void read(Environment core);

    @Override
    public void run() {
        // If the guard's log call returns true, the task stops before touching the core.
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "")) {
            return;
        }
        if (Apptimize.core == null) {
            ApptimizeLog.warningForced(Apptimize.TAG, "");
            return;
        }
        read(Apptimize.core);
    }
}
