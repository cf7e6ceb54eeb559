package com.apptimize;

class Dispatcher {
    static void post(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Log2.errorForced(tag, "", t);
        }
    }

    static Object dispatch(String tag, Object fallback, Flags2<?> call, boolean rethrow) {
        try {
            return call.fetch();
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
            Log2.errorForced(tag, "", e);
            return fallback;
        }
    }
}
