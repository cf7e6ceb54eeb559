/*
 * A HashMap seeded with the single entry name to value; environment is kept only as a field.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final Environment environment;
    final String name;
    final Object obj;

    SingleEntryMap(final Environment environment, final String name, final Object value)
    {
        this.environment = environment;
        this.name = name;
        this.obj = value;
        put(this.name, this.obj);
    }
}
