/*
 * Holds events in first-in, first-out order and hands one out only to the activity currently
 * registered, so an event waits until a matching activity asks for it. Every method is
 * synchronized on the queue, which keeps the current activity and the list consistent across
 * threads.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class PendingActivityQueue
{
    private final Queue<PendingEvent> pending;
    private Activity currentActivity;
    final ActivityTracker tracker;

    PendingActivityQueue(final ActivityTracker tracker)
    {
        this.pending = new LinkedList<PendingEvent>();
        this.tracker = tracker;
    }

    public synchronized void setCurrentActivity(Activity currentActivity)
    {
        this.currentActivity = currentActivity;
    }

    public synchronized void clearActivity(Activity currentActivityToClear)
    {
        // Clearing by identity means a clear from an older activity cannot remove a newer one set
        // after it.
        if (currentActivityToClear == this.currentActivity)
        {
            this.currentActivity = null;
        }
    }

    public synchronized void enqueue(PendingEvent pendingEvent)
    {
        pending.add(pendingEvent);
    }

    public synchronized PendingEvent dequeueFor(Activity currentActivityToDequeue)
    {
        PendingEvent ret = null;

        // Returns null when the caller is not the current activity by reference or the queue is
        // empty; two nulls match, so with no activity set, a null argument takes events.
        if ((currentActivityToDequeue == this.currentActivity) && (!pending.isEmpty()))
        {
            ret = pending.remove();
        }

        return ret;
    }

    public synchronized Activity getCurrentActivity()
    {
        return currentActivity;
    }
}
