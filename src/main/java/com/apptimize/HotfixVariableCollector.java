/*
 * A variable collector that admits every variant and takes a variant value only when its data
 * collector has a current entry, collecting the value against that entry. setDataCollector must be
 * called before any value is offered, because accept dereferences the collector.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Collects the variables and changes of the hotfix variants that apply.
class HotfixVariableCollector extends VariableCollector {
    private DataCollector dataCollector;

    HotfixVariableCollector(Map<String, Variable> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes, ParseContext context) {
        super(variables, experimentIds, changes);
    }

    void setDataCollector(DataCollector dataCollector) {
        this.dataCollector = dataCollector;
    }

    void setTargetingFilter(TargetingFilter targetingFilter) {
    }

    @Override
    public boolean accept(Variant variant) {
        return true;
    }

    @Override
    public boolean accept(VariantValue value) {
        // A null current entry turns the value down instead of collecting it.
        if (dataCollector.getCurrent() == null) {
            return false;
        }
        return collect(value, dataCollector.getCurrent());
    }
}
