package com.apptimize;

import java.util.List;
import java.util.Map;

// Collects the variables and changes of the hotfix variants that apply.
class ValueProvider extends NoOpTypeFilter {
    private final Map<String, Wrapper> variables;
    private final Map<String, Long> experimentIds;
    private final List<ChangeEntry> changes;
    private final ParseContext context;
    private DataCollector dataCollector;
    private ContextHolder contextHolder;

    ValueProvider(Map<String, Wrapper> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes, ParseContext context) {
        this.variables = variables;
        this.experimentIds = experimentIds;
        this.changes = changes;
        this.context = context;
    }

    void setDataCollector(DataCollector dataCollector) {
        this.dataCollector = dataCollector;
    }

    void setContextHolder(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        return true;
    }

    @Override
    public boolean accept(User user) {
        return true;
    }

    @Override
    public boolean accept(DebugFlags2 value) {
        if (dataCollector.getCurrent() == null) {
            return false;
        }
        if (value instanceof Wrapper) {
            Wrapper variable = (Wrapper) value;
            variables.put(variable.getName(), variable);
            experimentIds.put(variable.getName(), dataCollector.getCurrent().getExperimentId());
        } else {
            value.addStylesTo(changes);
        }
        return true;
    }
}
