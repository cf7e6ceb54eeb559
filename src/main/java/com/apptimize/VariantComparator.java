/*
 * Orders variant nodes by weights looked up in a supplied map.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class VariantComparator implements Comparator<VariantNode> {
    private final Map<VariantNode, Integer> weights;

    VariantComparator(VariantTree tree, Map<VariantNode, Integer> weights) {
        this.weights = weights;
    }

    @Override
    public int compare(VariantNode a, VariantNode b) {
        // Sorts by weight with the highest first: if a weighs 5 and b weighs 2, 2.compareTo(5) is
        // -1, so a comes first; a node missing from the map causes a NullPointerException.
        return this.weights.get(b).compareTo(this.weights.get(a));
    }
}
