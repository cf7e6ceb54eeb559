/*
 * Accepts a variant when the key set is empty or holds the variant's id; with keys {5}, variant 5
 * passes and variant 6 does not.
 */
package com.apptimize;

import java.util.Set;

class KeySetFilter extends NoOpTypeFilter {
    private final Set<Long> keys;

    KeySetFilter(Set<Long> keys) {
        this.keys = keys;
    }

    boolean contains(Variant variant) {
        return keys.contains(variant.getVariantId());
    }

    @Override
    public boolean accept(Variant variant) {
        return keys.isEmpty() || contains(variant);
    }
}
