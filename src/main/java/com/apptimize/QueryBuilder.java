package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class QueryBuilder extends NoOpTypeFilter {
    private final Set<String> keys = new HashSet<>();
    private ContextHolder contextHolder;

    void setKeyFilter(KeySetFilter keyFilter) {
    }

    void setContextHolder(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    Set<String> getKeys() {
        return keys;
    }

    private void collect(List<Criterion> criteria) {
        if (criteria != null) {
            for (Criterion criterion : criteria) {
                keys.addAll(criterion.getKeys(contextHolder.getContext()));
            }
        }
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        collect(configBuilder.getCriteria());
        for (ConditionEntry entry : configBuilder.getConditionEntries()) {
            collect(entry.getAnyCriteria());
            collect(entry.getAllCriteria());
        }
        return true;
    }

    @Override
    public boolean accept(User user) {
        collect(user.getCriteria().getItems());
        return false;
    }
}
