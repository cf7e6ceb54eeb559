package com.apptimize;

class Cache {
    static int maxEntries = 50;
    static HookTracer tracer;

    static void log(String trace) {
        Log2.verboseForcedLocal(Cache.class.getSimpleName(), trace);
    }
}
