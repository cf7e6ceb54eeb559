package com.apptimize;

import java.util.ArrayList;

class PopupScopeList extends ArrayList<PropertyMap> {
    PopupScopeList(ActivityTracker2 tracker, PropertyMap scope) {
        add(scope);
    }
}
