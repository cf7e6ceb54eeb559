package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class Resolver {
    private final Map<Long, String> results = new HashMap<>();

    static Resolver create() {
        return new Resolver();
    }

    void add(User user) {
        results.put(user.getExperimentId(), user.getVariantName());
    }

    Map<Long, String> getResults() {
        return results;
    }
}
