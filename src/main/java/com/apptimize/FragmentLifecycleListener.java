/*
 * Callbacks for fragment lifecycle events; fragments are typed as Object so any fragment class can
 * be reported, with the activity or view when an event carries one.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

interface FragmentLifecycleListener {
    void onActivityEvent(Object fragment, Activity activity);

    void onCreated(Object fragment);

    void onStarted(Object fragment);

    void onStopped(Object fragment);

    void onViewEvent(Object fragment, View view);
}
