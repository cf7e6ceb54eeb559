/*
 * Callbacks for app-level transitions: the first start and each foregrounding carry the activity
 * involved, while backgrounding carries none.
 */
package com.apptimize;

import android.app.Activity;

interface AppLifecycleListener {
    void onAppStarted(Activity activity);

    void onAppForegrounded(Activity activity);

    void onAppBackgrounded();
}
