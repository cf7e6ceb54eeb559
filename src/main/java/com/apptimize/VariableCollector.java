package com.apptimize;

import java.util.List;
import java.util.Map;

abstract class VariableCollector extends NoOpTypeFilter {
    private final Map<String, Wrapper> variables;
    private final Map<String, Long> experimentIds;
    private final List<ChangeEntry> changes;

    VariableCollector(Map<String, Wrapper> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes) {
        this.variables = variables;
        this.experimentIds = experimentIds;
        this.changes = changes;
    }

    boolean collect(VariantValue value, User current) {
        if (value instanceof Wrapper) {
            Wrapper variable = (Wrapper) value;
            variables.put(variable.getName(), variable);
            experimentIds.put(variable.getName(), current.getExperimentId());
        } else {
            value.addStylesTo(changes);
        }
        return true;
    }

    @Override
    public boolean accept(ConfigBuilder configBuilder) {
        return true;
    }
}
