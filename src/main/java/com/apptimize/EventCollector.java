package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers received lifecycle events and passes status listeners on to the registry.
 */
public class EventCollector implements LifecycleEventSink
{
    @Override
    public void onStatus(LifecycleListener status)
    {
        if (listener != null)
        {
            listener.addListener(status);
        }
    }

    @Override
    public void onEvent(ActivityLifecycleListener event)
    {
        // buffer lifecycle events
        events.add(event);
    }

    private static final String TAG = EventCollector.class.getSimpleName();
    /** Buffer to store lifecycle events */
    List<ActivityLifecycleListener> events = new ArrayList<>();
    LifecycleHookRegistry listener;
}
