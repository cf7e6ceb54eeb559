/*
 * Collects results as its parent does, but only for hotfix variants.
 */
package com.apptimize;

class DataCollector extends ResultCollector {
    @Override
    public boolean accept(Variant variant) {
        return Metadata.HOTFIX.equals(variant.getExperimentType()) && super.accept(variant);
    }
}
