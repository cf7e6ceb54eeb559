package com.apptimize;

import android.app.Activity;

/**
 * Forwards lifecycle callbacks to a delegate unless the guard is enabled.
 */
class LifecycleCallbackWrapper implements LifecycleCallbacks
{
    public LifecycleCallbackWrapper(ExperimentCache delegate,
                                    LifecycleCallbacks starter)
    {
        this.guard = delegate;
        this.delegate = starter;
    }

    @Override
    public void onForeground()
    {
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onForeground();
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    @Override
    public void onActivityCreated(Activity activity)
    {
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onActivityCreated(activity);
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onActivityResumed(activity);
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    /** Optional guard; callbacks are skipped while it is enabled. */
    private final ExperimentCache guard;
    /** Delegate to dispatch events to. */
    private final LifecycleCallbacks delegate;
}
