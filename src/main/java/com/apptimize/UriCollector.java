/*
 * Gathers distinct URIs in insertion order. getUris returns a copy, so changes to that copy don't
 * reach the collector, and clear empties it.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class UriCollector {
    private final List<URI> uris = new ArrayList<URI>();

    UriCollector(ImageLoader loader) {
    }

    void add(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }

    void clear() {
        uris.clear();
    }
}
