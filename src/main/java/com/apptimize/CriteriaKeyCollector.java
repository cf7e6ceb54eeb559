/*
 * Walks metadata and variants as a type filter and gathers into one set every key their targeting
 * criteria read, resolved against the targeting filter's context. It reads the metadata's own
 * criteria and each condition entry's any and all lists. Metadata accepts with true and a variant
 * with false, and both read their criteria first. The targeting filter must be set before any
 * non-empty criteria list is collected.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CriteriaKeyCollector extends NoOpTypeFilter {
    private final Set<String> keys = new HashSet<>();
    private TargetingFilter targetingFilter;

    void setKeyFilter(KeySetFilter keyFilter) {
    }

    void setTargetingFilter(TargetingFilter targetingFilter) {
        this.targetingFilter = targetingFilter;
    }

    Set<String> getKeys() {
        return keys;
    }

    private void collect(List<Criterion> criteria) {
        if (criteria != null) {
            for (Criterion criterion : criteria) {
                keys.addAll(criterion.getKeys(targetingFilter.getContext()));
            }
        }
    }

    @Override
    public boolean accept(Metadata metadata) {
        collect(metadata.getCriteria());
        for (ConditionEntry entry : metadata.getConditionEntries()) {
            collect(entry.getAnyCriteria());
            collect(entry.getAllCriteria());
        }
        return true;
    }

    @Override
    public boolean accept(Variant variant) {
        collect(variant.getCriteria().getItems());
        return false;
    }
}
