package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activity lifecycle listeners and passes fragment listeners on to the hook registry.
 */
public class EventCollector implements LifecycleEventSink
{
    @Override
    public void addFragmentListener(FragmentLifecycleListener fragmentListener)
    {
        if (fragmentHooks != null)
        {
            fragmentHooks.addListener(fragmentListener);
        }
    }

    @Override
    public void addActivityListener(ActivityLifecycleListener activityListener)
    {
        activityListeners.add(activityListener);
    }

    private static final String TAG = EventCollector.class.getSimpleName();
    /** The activity lifecycle listeners */
    List<ActivityLifecycleListener> activityListeners = new ArrayList<>();
    LifecycleHookRegistry fragmentHooks;
}
