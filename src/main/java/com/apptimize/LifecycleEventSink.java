package com.apptimize;

interface LifecycleEventSink {
    void onStatus(LifecycleListener status);

    void onEvent(ActivityLifecycleListener event);
}
