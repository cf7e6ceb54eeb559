/*
 * Thin wrappers over android.util.Log.println. Every method only chooses a priority and passes the
 * arguments to write; the Local, Forced and WithCause suffixes do not change what is written.
 */
package com.apptimize;

import android.util.Log;

class ApptimizeLog {
    static boolean debugEnabled;

    private static void write(int priority, String tag, String message, Throwable t) {
        // A null tag becomes an empty string. Without a throwable a null message prints as "null";
        // with one, the message, a newline and the full stack trace are joined, so "failed" with
        // an IOException becomes "failed" followed by the trace lines.
        Log.println(priority, tag == null ? "" : tag, t == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(t));
    }

    static void verboseForced(String tag, String message) { write(Log.VERBOSE, tag, message, null); }
    static void verboseForcedLocal(String tag, String message) { write(Log.VERBOSE, tag, message, null); }

    static void debug(String tag, String message) { write(Log.DEBUG, tag, message, null); }
    static void debug(String tag, String message, Throwable t) { write(Log.DEBUG, tag, message, t); }
    static void debugLocal(String tag, String message) { write(Log.DEBUG, tag, message, null); }
    static void debugForced(String tag, String message) { write(Log.DEBUG, tag, message, null); }
    static void debugForcedLocal(String tag, String message) { write(Log.DEBUG, tag, message, null); }

    static void info(String tag, String message) { write(Log.INFO, tag, message, null); }
    static void info(String tag, String message, Throwable t) { write(Log.INFO, tag, message, t); }
    static void infoLocal(String tag, String message) { write(Log.INFO, tag, message, null); }
    static void infoForced(String tag, String message) { write(Log.INFO, tag, message, null); }
    static void infoForced(String tag, String message, Throwable t) { write(Log.INFO, tag, message, t); }
    static void infoForcedLocal(String tag, String message) { write(Log.INFO, tag, message, null); }

    static void warning(String tag, String message) { write(Log.WARN, tag, message, null); }
    static void warning(String tag, String message, Throwable t) { write(Log.WARN, tag, message, t); }
    static void warningWithCause(String tag, String message, Throwable t) { write(Log.WARN, tag, message, t); }
    static void warningLocal(String tag, String message) { write(Log.WARN, tag, message, null); }
    static void warningLocal(String tag, String message, Throwable t) { write(Log.WARN, tag, message, t); }
    static void warningForced(String tag, String message) { write(Log.WARN, tag, message, null); }
    static void warningForced(String tag, String message, Throwable t) { write(Log.WARN, tag, message, t); }
    static void warningForcedLocal(String tag, String message) { write(Log.WARN, tag, message, null); }

    static void error(String tag, String message) { write(Log.ERROR, tag, message, null); }
    static void error(String tag, String message, Throwable t) { write(Log.ERROR, tag, message, t); }
    static void errorLocal(String tag, String message, Throwable t) { write(Log.ERROR, tag, message, t); }
    static void errorForced(String tag, String message) { write(Log.ERROR, tag, message, null); }
    static void errorForced(String tag, String message, Throwable t) { write(Log.ERROR, tag, message, t); }
    static void errorForcedLocal(String tag, String message) { write(Log.ERROR, tag, message, null); }
    /**
     * Another ERROR-priority write with no throwable, the same as the two-argument error.
     */
    static void reportError(String tag, String message) { write(Log.ERROR, tag, message, null); }
}
