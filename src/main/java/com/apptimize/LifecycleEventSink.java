/*
 * Accepts listeners for fragment lifecycle events and for activity lifecycle events.
 */
package com.apptimize;

interface LifecycleEventSink {
    void addFragmentListener(FragmentLifecycleListener fragmentListener);

    void addActivityListener(ActivityLifecycleListener activityListener);
}
