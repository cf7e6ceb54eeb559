package com.apptimize;

import java.util.Collections;
import java.util.Map;

class UpdateNotifier {
    private volatile Map<Long, String> results = Collections.emptyMap();

    void publish(Map<Long, String> results) {
        this.results = Collections.unmodifiableMap(results);
    }
}
