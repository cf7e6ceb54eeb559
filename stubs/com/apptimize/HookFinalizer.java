// Stand-in for the native side's last step once hooks are ready: nothing to finalize here.
package com.apptimize;

class HookFinalizer {
    static void run() {
    }
}
