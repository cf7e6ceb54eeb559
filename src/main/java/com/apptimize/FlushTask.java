package com.apptimize;

import java.util.TimerTask;

/**
 * A timer task that flushes DebugLog each time the timer fires.
 */
class FlushTask extends TimerTask {
    @Override
    public void run() {
        DebugLog.flush();
    }
}
