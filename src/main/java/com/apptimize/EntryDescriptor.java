/*
 * Groups a value source, a name and a JSON metadata object, all fixed when constructed.
 */
package com.apptimize;

import org.json.JSONObject;

class EntryDescriptor {
    final ValueSource source;
    final String name;
    final JSONObject metadata;

    EntryDescriptor(ValueSource source, String name, JSONObject metadata) {
        this.source = source;
        this.name = name;
        this.metadata = metadata;
    }
}
