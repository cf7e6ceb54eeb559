package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ListBuilder<T extends ListBuilder<T>> extends BaseBuilder<T, ListMessage> {
    List<TimeTriple> entries;

    Set<Long> ids;

    public ListBuilder(BuilderContext readBuilder) {
        super(readBuilder);
    }

    @Override
    public ListMessage build() {
        return new ListMessage(this);
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return (T) self();
    }

    public T setEntries(List<TimeTriple> list) {
        this.entries = list;
        return (T) self();
    }

    public T setParams(Map<String, Object> map) {
        return (T) self();
    }
}
