package com.apptimize;

class DrainTracker {
    static int drains;

    static synchronized void onDrain() {
        drains++;
    }
}
