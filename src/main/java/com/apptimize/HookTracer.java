/*
 * begin opens a trace section named after the hooked method and end closes the latest open one;
 * the two calls must pair up on the same thread, as android.os.Trace requires.
 */
package com.apptimize;

import android.os.Trace;

import java.lang.reflect.Method;

// Marks hooked calls in a system trace.
class HookTracer {
    void begin(Method method, int argumentCount) {
        Trace.beginSection(method.getName());
    }

    void end() {
        Trace.endSection();
    }
}
