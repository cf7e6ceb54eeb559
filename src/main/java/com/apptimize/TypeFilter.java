/*
 * Lets a visitor decide, type by type, whether each kind of model element is accepted, with one
 * overload per element kind.
 */
package com.apptimize;

interface TypeFilter {
    boolean accept(Metadata metadata);

    boolean accept(Event event);

    boolean accept(Dimension dimension);

    boolean accept(Widget widget);

    boolean accept(Variant variant);

    boolean accept(VariantValue debugFlags);

    boolean accept(ConditionEntry conditionEntry);

    boolean accept(Listener listener);
}
