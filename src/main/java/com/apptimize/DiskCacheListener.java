package com.apptimize;

class DiskCacheListener {
    final DiskCache diskCache;

    DiskCacheListener(DiskCache diskCache) {
        this.diskCache = diskCache;
    }
}
