/*
 * Records a key-value pair as a KEY_VALUE event through the writer's store, passing it as a
 * one-entry map.
 */
package com.apptimize;

import java.util.Collections;

class StoreAction extends ApptimizeTask {
    final KeyValueWriter writer;
    final String key;
    final String value;

    StoreAction(KeyValueWriter writer, String key, String value) {
        this.writer = writer;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        writer.store.trackEvent(EventType.KEY_VALUE, Collections.<String, Object>singletonMap(key, value));
    }
}
