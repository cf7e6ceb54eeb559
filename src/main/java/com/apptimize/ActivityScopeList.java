package com.apptimize;

import java.util.ArrayList;

class ActivityScopeList extends ArrayList<PropertyMap> {
    ActivityScopeList(ActivityTracker2 tracker, PropertyMap scope) {
        add(scope);
    }
}
