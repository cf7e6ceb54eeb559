/*
 * A list of PropertyMap values that starts out holding the one scope given to its constructor.
 */
package com.apptimize;

import java.util.ArrayList;

class ActivityScopeList extends ArrayList<PropertyMap> {
    ActivityScopeList(ViewEngine tracker, PropertyMap scope) {
        add(scope);
    }
}
