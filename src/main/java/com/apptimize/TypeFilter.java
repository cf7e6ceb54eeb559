package com.apptimize;

interface TypeFilter {
    boolean accept(ConfigBuilder configBuilder);

    boolean accept(Event event);

    boolean accept(Dimension dimension);

    boolean accept(Widget widget);

    boolean accept(User user);

    boolean accept(VariantValue debugFlags);

    boolean accept(ConditionEntry conditionEntry);

    boolean accept(Listener listener);
}
