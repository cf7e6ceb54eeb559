/*
 * Calls flush on each listener in the environment's flushableListeners collection, in iterator
 * order.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerFlushTask extends ApptimizeTask
{
    final ListenerFlushScheduler scheduler;

    ListenerFlushTask(final ListenerFlushScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public void run()
    {
        int flag = DebugFlags.mode;
        for (Iterator iterator = scheduler.environment.flushableListeners.iterator(); iterator.hasNext();) {
            FlushableListener listener = (FlushableListener) iterator.next();
            listener.flush();
            // DebugFlags.mode is read once before the loop; when it is nonzero, only the first
            // listener is flushed.
            if (flag != 0) {
                break;
            }
        }
    }
}
