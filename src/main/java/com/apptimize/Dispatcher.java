/*
 * Runs tasks and guarded calls inline on the caller's thread. post logs any Throwable. dispatch
 * catches only runtime exceptions, then either rethrows them or logs them and returns the
 * fallback.
 */
package com.apptimize;

class Dispatcher {
    static void post(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLog.errorForced(tag, "", t);
        }
    }

    static Object dispatch(String tag, Object fallback, GuardedCall<?> call, boolean rethrow) {
        try {
            return call.fetch();
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
            ApptimizeLog.errorForced(tag, "", e);
            return fallback;
        }
    }
}
