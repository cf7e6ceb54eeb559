package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SnapshotVisitor extends NoOpTypeFilter {
    private final Map<Long, Experiment> previous;
    private final Map<Long, Experiment> active;
    private final Set<Long> activeEvents;
    private final Map<String, Wrapper> variables;
    private final Map<String, Long> experimentIds;
    private final List<ChangeEntry> changes;
    private final ParseContext context;
    private ResultCollector collector;
    private VisitorState state;

    SnapshotVisitor(Map<Long, Experiment> previous, Map<Long, Experiment> active, Set<Long> activeEvents, Map<String, Wrapper> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes, ParseContext context) {
        this.previous = previous;
        this.active = active;
        this.activeEvents = activeEvents;
        this.variables = variables;
        this.experimentIds = experimentIds;
        this.changes = changes;
        this.context = context;
    }

    void setCollector(ResultCollector collector) {
        this.collector = collector;
    }

    void setVisitorState(VisitorState state) {
        this.state = state;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        return true;
    }

    @Override
    public boolean accept(User user) {
        long id = user.getExperimentId();
        activeEvents.add(id);
        if (previous.containsKey(id)) {
            active.put(id, previous.get(id));
        }
        return true;
    }

    @Override
    public boolean accept(DebugFlags2 value) {
        if (value instanceof Wrapper) {
            Wrapper variable = (Wrapper) value;
            variables.put(variable.getName(), variable);
            experimentIds.put(variable.getName(), collector.getCurrent().getExperimentId());
        } else {
            value.addStylesTo(changes);
        }
        return true;
    }
}
