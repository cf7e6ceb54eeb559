/*
 * Walks a list as head and tail, where an empty list is represented by null instead of by a chain.
 */
package com.apptimize;

import java.util.List;

class PreprocessorChain<T> {
    private final List<T> items;

    private PreprocessorChain(List<T> items) {
        this.items = items;
    }

    static <T> PreprocessorChain<T> of(List<T> items) {
        return items.isEmpty() ? null : new PreprocessorChain<>(items);
    }

    T head() {
        return items.get(0);
    }

    /**
     * The tail is a subList view over the same backing list, so a one-item list gives a null tail.
     * For [a, b] the tail is [b], and the tail of that is null.
     */
    PreprocessorChain<T> tail() {
        return of(items.subList(1, items.size()));
    }
}
