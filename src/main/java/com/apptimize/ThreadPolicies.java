/*
 * Builds a StrictMode thread policy that starts from the current one and also permits disk reads
 * and writes.
 */
package com.apptimize;

import android.os.StrictMode;

class ThreadPolicies {
    static StrictMode.ThreadPolicy relaxed() {
        return new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitDiskReads().permitDiskWrites().build();
    }
}
