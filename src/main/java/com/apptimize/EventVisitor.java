/*
 * A TypeFilter that runs its added filters before handing the item to next, and carries an app key
 * and user id. For metadata, every filter is called but its result is ignored, and only next
 * decides. For a variant, the first filter that returns false rejects it without consulting next.
 * Values go straight to next, and the added filters never see them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class EventVisitor extends NoOpTypeFilter {
    private final String appKey;
    private final String userId;
    private final TypeFilter next;
    private final List<TypeFilter> filters = new ArrayList<>();

    EventVisitor(String appKey, String userId, TypeFilter next) {
        this.appKey = appKey;
        this.userId = userId;
        this.next = next;
    }

    EventVisitor addFilter(TypeFilter filter) {
        filters.add(filter);
        // Returns this so that filters can be chained.
        return this;
    }

    String getAppKey() {
        return appKey;
    }

    String getUserId() {
        return userId;
    }

    @Override
    public boolean accept(Metadata metadata) {
        for (TypeFilter filter : filters) {
            filter.accept(metadata);
        }
        return next.accept(metadata);
    }

    @Override
    public boolean accept(Variant variant) {
        for (TypeFilter filter : filters) {
            if (!filter.accept(variant)) {
                return false;
            }
        }
        return next.accept(variant);
    }

    @Override
    public boolean accept(VariantValue value) {
        return next.accept(value);
    }
}
