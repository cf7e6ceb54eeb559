/*
 * Adds the variables met during a visit, keyed by name and paired with their experiment id, into
 * maps it is given, and adds the style changes of other values into a list it is given.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

abstract class VariableCollector extends NoOpTypeFilter {
    private final Map<String, Variable> variables;
    private final Map<String, Long> experimentIds;
    private final List<ChangeEntry> changes;

    VariableCollector(Map<String, Variable> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes) {
        this.variables = variables;
        this.experimentIds = experimentIds;
        this.changes = changes;
    }

    boolean collect(VariantValue value, Variant current) {
        if (value instanceof Variable) {
            Variable variable = (Variable) value;
            // A later variable with the same name replaces the earlier one and its experiment id,
            // so the last one visited wins.
            variables.put(variable.getName(), variable);
            experimentIds.put(variable.getName(), current.getExperimentId());
        } else {
            // Values that are not variables add their own changes; the base addStylesTo adds
            // nothing.
            value.addStylesTo(changes);
        }
        return true;
    }

    @Override
    public boolean accept(Metadata metadata) {
        return true;
    }
}
