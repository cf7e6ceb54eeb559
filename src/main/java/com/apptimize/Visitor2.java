package com.apptimize;

abstract class Visitor2 {
    public boolean acceptVariant(User user) {
        return false;
    }

    public boolean acceptExperiment(Event experiment) {
        return false;
    }

    public boolean acceptStyleCollection(DebugFlags2 styleCollection) {
        return false;
    }

    public boolean acceptStyle(ConditionEntry style) {
        return false;
    }
}
