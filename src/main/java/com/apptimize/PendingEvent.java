/*
 * A callback to run once an activity is available, which receives that activity.
 */
package com.apptimize;

import android.app.Activity;

abstract class PendingEvent {
    public abstract void onActivity(Activity activity);
}
