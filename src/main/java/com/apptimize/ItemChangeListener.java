package com.apptimize;

interface ItemChangeListener extends ValueObserver {
    void onItemChanged(Object item, int previousCount);

    @Override
    default void onValueChanged(Object item, Integer value) {
        onItemChanged(item, value);
    }
}
