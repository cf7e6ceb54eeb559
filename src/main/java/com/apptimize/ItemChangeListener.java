/*
 * Adapts value changes to item changes: the default onValueChanged unboxes the value as the view
 * type, so a null value throws.
 */
package com.apptimize;

interface ItemChangeListener extends ValueObserver {
    void onItemChanged(Object item, int viewType);

    @Override
    default void onValueChanged(Object item, Integer value) {
        onItemChanged(item, value);
    }
}
