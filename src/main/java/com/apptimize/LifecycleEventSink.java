package com.apptimize;

interface LifecycleEventSink {
    void onStatus(LifecycleListener fragmentListener);

    void onEvent(ActivityLifecycleListener activityListener);
}
