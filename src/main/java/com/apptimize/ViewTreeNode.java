/*
 * Node contract extending ExperimentTarget; rebind takes a new parent and a position that may be
 * null.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface ViewTreeNode extends ExperimentTarget {
    void reload();

    void rebind(ExperimentTarget parent, Integer position);

    void freeze();

    void refresh();

    void refreshChildren();

    void hookMethod(PropertyKey ref, Method method);

    void onStart();

    void onStop();
}
