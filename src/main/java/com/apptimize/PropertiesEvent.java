/*
 * A properties event whose properties field holds the given property maps as a JSON array.
 * Instances come only from create.
 */
package com.apptimize;

import java.util.List;

class PropertiesEvent extends Event<PropertiesEvent, Object> {
    private PropertiesEvent() {
        super("properties");
    }

    static PropertiesEvent create() {
        return new PropertiesEvent();
    }

    PropertiesEvent properties(List<PropertyMap> properties) {
        return put("properties", PropertyMap.toJsonArray(properties));
    }
}
