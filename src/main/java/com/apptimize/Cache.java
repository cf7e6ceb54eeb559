package com.apptimize;

class Cache {
    static void log(String trace) {
        Log2.verboseForcedLocal(Cache.class.getSimpleName(), trace);
    }
}
