/*
 * Holds three process-wide static debug settings, which start at zero or false.
 */
package com.apptimize;

class DebugFlags {
    static int level;
    static int mode;
    static boolean stopFlag;
}
