/*
 * Cache entry that holds only a mutable reference count, starting at zero.
 */
package com.apptimize;

class CacheItem {
    int refCount;
}
