package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final Environment outer;
    final String name;
    final Object obj;

    SingleEntryMap(final Environment env, final String name, final Object obj)
    {
        this.outer = env;
        this.name = name;
        this.obj = obj;
        put(this.name, this.obj);
    }
}
