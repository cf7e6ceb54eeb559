/*
 * Single static entry point that turns the whole SDK off through disable.
 */
package com.apptimize;

class ShutdownHandler {
    // The kill switch came on during a callback.
    static void onDisabled() {
        Apptimize.disable();
    }
}
