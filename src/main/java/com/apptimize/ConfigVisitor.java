/*
 * Visitor base whose accept methods all return false by default; subclasses override the callbacks
 * they need.
 */
package com.apptimize;

abstract class ConfigVisitor {
    public boolean acceptVariant(Variant variant) {
        return false;
    }

    public boolean acceptExperiment(Event experiment) {
        return false;
    }

    public boolean acceptStyleCollection(VariantValue styleCollection) {
        return false;
    }

    public boolean acceptStyle(ConditionEntry style) {
        return false;
    }
}
