/*
 * Static cache settings, plus a logger that forces verbose local output.
 */
package com.apptimize;

class Cache {
    static int maxEntries = 50;
    static HookTracer tracer;

    static void log(String trace) {
        ApptimizeLog.verboseForcedLocal(Cache.class.getSimpleName(), trace);
    }
}
