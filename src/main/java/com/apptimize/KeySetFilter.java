package com.apptimize;

import java.util.Set;

class KeySetFilter extends NoOpTypeFilter {
    private final Set<Long> keys;

    KeySetFilter(Set<Long> keys) {
        this.keys = keys;
    }

    boolean contains(User user) {
        return keys.contains(user.getVariantId());
    }

    @Override
    public boolean accept(User user) {
        return keys.isEmpty() || contains(user);
    }
}
