/*
 * Binds views to tree nodes, keeping one node per View in a weak map so a node goes away when its
 * view is collected. createNode reuses and rebinds a known node, builds an indexed target for
 * adapter children, and builds a plain node otherwise. bind reloads only newly created nodes, and
 * onMethodCalled forwards hooked calls to the node of a view that is already bound.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

class ViewBinder {
    static boolean debugEnabled;
    private final BindingRegistry registry;
    private final ActivityTracker dispatcher;
    private final Tracker tracker;
    private final ViewTracker viewTracker;
    /**
     * Weak keys keep this map from holding views alive after their hierarchy is discarded.
     */
    private final Map<View, ViewTreeNode> nodes = new WeakHashMap<>();

    ViewBinder(ClassLoader classLoader, BindingRegistry registry, ActivityTracker dispatcher, Tracker tracker, ParseContext parseContext) {
        this.registry = registry;
        this.dispatcher = dispatcher;
        this.tracker = tracker;
        this.viewTracker = new ViewTracker(this, dispatcher, classLoader);
    }

    BindingRegistry getRegistry() {
        return registry;
    }

    ActivityTracker getDispatcher() {
        return dispatcher;
    }

    Tracker getTracker() {
        return tracker;
    }

    ViewTracker getViewTracker() {
        return viewTracker;
    }

    boolean canBind(View view) {
        return view != null;
    }

    ViewTreeNode createNode(View view, ExperimentTarget parent, Integer index) {
        ViewTreeNode node = this.nodes.get(view);
        if (node != null) {
            node.rebind(parent, index);
            return node;
        }
        // Adapter children use getPositionForView instead of the passed index, which here only
        // selects this branch.
        if (index != null && view.getParent() instanceof AdapterView) {
            node = new IndexedViewTarget(view, parent, ((AdapterView<?>) view.getParent()).getPositionForView(view), this);
        } else {
            node = new ViewTreeNodeImpl(view, parent, index, this);
        }
        this.nodes.put(view, node);
        return node;
    }

    ViewTreeNode bind(View view, ExperimentTarget parent, Integer index) {
        // known must be read before createNode, because createNode adds the view to the map.
        boolean known = this.nodes.containsKey(view);
        ViewTreeNode node = createNode(view, parent, index);
        if (!known) {
            node.reload();
        }
        return node;
    }

    ViewTreeNode findNode(View view) {
        return this.nodes.get(view);
    }

    void onMethodCalled(Object target, PropertyKey binding, Method method) {
        // Calls on unbound views, or on targets that are not views, are dropped.
        ViewTreeNode node = target instanceof View ? this.nodes.get(target) : null;
        if (node != null) {
            node.hookMethod(binding, method);
        }
    }
}
