/*
 * Accepts AppLifecycleListener instances; it has a single register method and no way to remove a
 * listener.
 */
package com.apptimize;

interface AppLifecycleRegistry {
    void register(AppLifecycleListener listener);
}
