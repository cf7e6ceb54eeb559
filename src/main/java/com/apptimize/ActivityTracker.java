/*
 * Coordinates work that must run on the Android main thread against the current activity. Tasks
 * given to runWhenStarted are held until setVisibleActivity first records an activity, then posted
 * in arrival order. Events passed to runOnActivity wait in PendingActivityQueue and are drained
 * for whichever activity is current when the main-thread handler runs them. The view helpers post
 * to the view's own queue.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class ActivityTracker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PendingActivityQueue queue = new PendingActivityQueue(this);
    private final List<ApptimizeTask> waiting = new ArrayList<>();
    private boolean started;

    void post(ApptimizeTask task) {
        this.handler.post(task);
    }

    /**
     * Synchronized together with the block in setVisibleActivity, so a task cannot be added to
     * waiting just after the list was flushed and then be missed.
     */
    synchronized void runWhenStarted(ApptimizeTask task) {
        if (this.started) {
            post(task);
        } else {
            this.waiting.add(task);
        }
    }

    /**
     * Drops tasks not yet released. It leaves started as it is, so once an activity has been seen,
     * later tasks still post at once.
     */
    synchronized void reset() {
        this.waiting.clear();
    }

    void assertMainThread() {
        if (!Capabilities.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    void assertKnownActivity(Activity activity) {
        if (activity != this.queue.getCurrentActivity()) {
            throw new IllegalStateException();
        }
    }

    Activity getCurrentActivity() {
        return this.queue.getCurrentActivity();
    }

    void setVisibleActivity(Activity activity) {
        // The activity is stored before the waiting tasks are posted, so those tasks find it as
        // current when they run.
        this.queue.setCurrentActivity(activity);
        synchronized (this) {
            this.started = true;
            for (ApptimizeTask task : this.waiting) {
                post(task);
            }
            this.waiting.clear();
        }
    }

    void removeActivity(Activity activity) {
        this.queue.clearActivity(activity);
    }

    void runOnActivity(PendingEvent event) {
        this.queue.enqueue(event);
        this.handler.post(this::runPending);
    }

    private void runPending() {
        Activity activity = this.queue.getCurrentActivity();
        PendingEvent event;
        // Drains every event the queue hands out for the current activity. It stops when none is
        // left, or at once if no activity is current, which leaves the events queued for a later
        // drain.
        while (activity != null && (event = this.queue.dequeueFor(activity)) != null) {
            event.onActivity(activity);
        }
    }

    void runOnView(View view, ApptimizeTask task) {
        // On the main thread the task runs synchronously; on any other thread it is posted to the
        // view to run later.
        if (Capabilities.isMainThread()) {
            task.run();
        } else {
            view.post(task);
        }
    }

    void postOnView(View view, ApptimizeTask task) {
        view.post(task);
    }
}
