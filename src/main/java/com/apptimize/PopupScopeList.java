/*
 * A list of property maps that starts out holding just the scope passed in.
 */
package com.apptimize;

import java.util.ArrayList;

class PopupScopeList extends ArrayList<PropertyMap> {
    PopupScopeList(ViewEngine tracker, PropertyMap scope) {
        add(scope);
    }
}
