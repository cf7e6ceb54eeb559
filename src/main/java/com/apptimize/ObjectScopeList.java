/*
 * A list of property maps that starts out holding just the scope passed in.
 */
package com.apptimize;

import java.util.ArrayList;

class ObjectScopeList extends ArrayList<PropertyMap> {
    ObjectScopeList(ViewEngine tracker, PropertyMap scope) {
        add(scope);
    }
}
