/*
 * Captures the call stack at construction, so toString shows where the object was created.
 */
package com.apptimize;

import android.util.Log;

// Where a status report was asked for.
class StackTraceEvent {
    final String trace = Log.getStackTraceString(new Throwable());

    @Override
    public String toString() {
        return trace;
    }
}
