package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers received lifecycle events and passes status listeners on to the registry.
 */
public class EventCollector implements LifecycleEventSink
{
    @Override
    public void onStatus(LifecycleListener fragmentListener)
    {
        if (listener != null)
        {
            listener.addListener(fragmentListener);
        }
    }

    @Override
    public void onEvent(ActivityLifecycleListener activityListener)
    {
        // buffer lifecycle listeners
        events.add(activityListener);
    }

    private static final String TAG = EventCollector.class.getSimpleName();
    /** Buffer to store lifecycle events */
    List<ActivityLifecycleListener> events = new ArrayList<>();
    LifecycleHookRegistry listener;
}
