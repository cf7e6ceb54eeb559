/*
 * Gathers activity and fragment lifecycle events: it registers its dispatcher for the
 * application's activity callbacks and keeps a fragment hook registry built on the given class
 * loader.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

class LifecycleManager extends EventCollector {
    final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher(this);

    LifecycleManager(Application application, ClassLoader classLoader) {
        // A copy-on-write list lets listeners be added while the list is being iterated, since
        // each iteration walks a snapshot.
        activityListeners = new CopyOnWriteArrayList<>();
        fragmentHooks = new LifecycleHookRegistry(classLoader);
        // With no application, no activity callbacks are registered.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(dispatcher);
        }
    }

    void addCallbacks(ActivityLifecycleListener callbacks) {
        addActivityListener(callbacks);
    }

    // For an activity that was running before the SDK started.
    void replayResumed(Activity activity) {
        // Posted to the main looper, so the replay runs later on the main thread rather than
        // inside this call.
        new Handler(Looper.getMainLooper()).post(new ActivityResumeRunnable(this, dispatcher, activity));
    }
}
