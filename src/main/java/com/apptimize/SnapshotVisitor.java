/*
 * Walks a snapshot's variants and values. Each variant marks its experiment id as active and
 * carries over that experiment's previous entry. Each value is collected under the variant the
 * collector saw last.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SnapshotVisitor extends VariableCollector {
    private final Map<Long, Experiment> previous;
    private final Map<Long, Experiment> active;
    private final Set<Long> activeEvents;
    private ResultCollector collector;

    SnapshotVisitor(Map<Long, Experiment> previous, Map<Long, Experiment> active, Set<Long> activeEvents, Map<String, Variable> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes, ParseContext context) {
        super(variables, experimentIds, changes);
        this.previous = previous;
        this.active = active;
        this.activeEvents = activeEvents;
    }

    void setCollector(ResultCollector collector) {
        this.collector = collector;
    }

    void setVisitorState(VisitorState state) {
    }

    @Override
    public boolean accept(Variant variant) {
        long id = variant.getExperimentId();
        activeEvents.add(id);
        // An experiment missing from previous is recorded only in activeEvents, not in active.
        if (previous.containsKey(id)) {
            active.put(id, previous.get(id));
        }
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        // Needs setCollector first; if it has not run, collector is null and this call throws.
        return collect(value, collector.getCurrent());
    }
}
