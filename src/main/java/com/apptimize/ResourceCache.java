/*
 * Keeps the latest resource map and replaces it with a copy on each update. Until the first update
 * it is an empty immutable map, and getResources returns the stored map itself.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ResourceCache {
    private Map<String, String> resources = Collections.emptyMap();

    void update(Map<String, String> urls, EvalContext context) {
        resources = new HashMap<>(urls);
    }

    Map<String, String> getResources() {
        return resources;
    }
}
