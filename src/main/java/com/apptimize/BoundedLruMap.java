/*
 * Access-ordered map from long keys to cache items that evicts its least recently used entry once
 * the map grows past Cache.maxEntries.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedLruMap extends LinkedHashMap<Long, CacheItem> {

    final Cache cache;

    BoundedLruMap(Cache cache) {
        super(50, 0.5f, true);
        this.cache = cache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CacheItem> eldest) {
        // This runs after each insert. A referenced eldest entry is kept, which lets the map stay
        // above the limit until that entry's refCount reaches zero.
        return (size() > Cache.maxEntries && eldest.getValue().refCount == 0);
    }
}
