/*
 * Posts one task to a main-looper Handler after a delay, or runs it at once on the calling thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

class BackgroundTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    BackgroundTimer(Runnable task) {
        this.task = task;
    }

    void runNow() {
        handler.removeCallbacks(task);
        task.run();
    }

    void runAfter(long millis) {
        // Removing earlier posts first keeps at most one delayed run pending, so a new delay
        // restarts the wait.
        handler.removeCallbacks(task);
        handler.postDelayed(task, millis);
    }
}
