package com.apptimize;

import java.util.ArrayList;

class ObjectScopeList extends ArrayList<PropertyMap> {
    ObjectScopeList(ActivityTracker2 tracker, PropertyMap scope) {
        add(scope);
    }
}
