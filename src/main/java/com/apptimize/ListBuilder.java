package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects a list of time entries and a set of ids, both null until set and stored as passed.
 * build gives the builder itself to ListMessage.
 */
public abstract class ListBuilder<T extends ListBuilder<T>> extends BaseBuilder<T, ListMessage> {
    List<TimeTriple> entries;

    Set<Long> ids;

    public ListBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ListMessage build() {
        return new ListMessage(this);
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setEntries(List<TimeTriple> entries) {
        this.entries = entries;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        return self();
    }
}
