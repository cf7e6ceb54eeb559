/*
 * Wraps an app lifecycle listener so that each callback reaches the delegate only while the
 * optional guard is off. A null guard means every callback is forwarded. After forwarding, the
 * guard is checked again, and if the delegate's call turned it on, ShutdownHandler.onDisabled is
 * called once for that callback.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards lifecycle callbacks to a delegate unless the guard is enabled.
 */
class LifecycleCallbackWrapper implements AppLifecycleListener
{
    public LifecycleCallbackWrapper(ExperimentCache guard,
                                    AppLifecycleListener delegate)
    {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onAppBackgrounded()
    {
        // Skipping here means that once the guard is enabled, the delegate sees no further
        // callbacks.
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onAppBackgrounded();
        // Re-checked after the delegate runs, because the delegate's work may have enabled the
        // guard.
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    @Override
    public void onAppStarted(Activity activity)
    {
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onAppStarted(activity);
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    @Override
    public void onAppForegrounded(Activity activity)
    {
        if (guard != null && guard.isEnabled())
        {
            return;
        }
        delegate.onAppForegrounded(activity);
        if (guard != null && guard.isEnabled())
        {
            ShutdownHandler.onDisabled();
        }
    }

    /** Optional guard; callbacks are skipped while it is enabled. */
    private final ExperimentCache guard;
    /** Delegate to dispatch events to. */
    private final AppLifecycleListener delegate;
}
