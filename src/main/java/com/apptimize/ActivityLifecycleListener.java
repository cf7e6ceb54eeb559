/*
 * Callback contract with one method for each Android activity lifecycle event, each receiving the
 * activity that the event concerns.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void activityCreated(Activity activity);

    void activityStarted(Activity activity);

    void activityResumed(Activity activity);

    void activityPaused(Activity activity);

    void activityStopped(Activity activity);

    void activitySaveInstanceState(Activity activity);

    void activityDestroyed(Activity activity);
}
