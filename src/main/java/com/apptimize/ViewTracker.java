/*
 * Builds a tracker that hooks ViewGroup.addView and, when the app has it,
 * RecyclerView.Adapter.createViewHolder, handing itself to each handler. The handlers and
 * observers then share the tracked-value map and the observer list. The hooks are registered
 * during construction, so they are live before any observer is added.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ViewTracker {
    static final String TAG = ViewTracker.class.getSimpleName();
    final ViewBinder nodeFinder;
    final ActivityTracker dispatcher;
    /**
     * Weak keys let tracked objects be garbage-collected without explicit removal.
     */
    final Map<Object, Integer> trackedValues = new WeakHashMap<>();
    /**
     * Copy-on-write lets observers be added while another thread iterates the list.
     */
    final List<ValueObserver> observers = new CopyOnWriteArrayList<>();

    ViewTracker(ViewBinder nodeFinder, ActivityTracker dispatcher, ClassLoader classLoader) {
        this.nodeFinder = nodeFinder;
        this.dispatcher = dispatcher;
        HookRegistry.addCallbackByName(new ViewTrackingHandler(this), ViewGroup.class, "addView", View.class, int.class, ViewGroup.LayoutParams.class);
        try {
            // Passing false skips class initialization; the app's class loader is used so the
            // library class is found, and if it is absent the failure is only logged.
            Class<?> adapter = Class.forName("androidx.recyclerview.widget.RecyclerView$Adapter", false, classLoader);
            HookRegistry.addCallbackByName(new ValueChangeHandler(this), adapter, "createViewHolder", ViewGroup.class, int.class);
        } catch (ClassNotFoundException e) {
            ApptimizeLog.debug(TAG, "", e);
        }
    }

    void addListener(ValueObserver observer) {
        this.observers.add(observer);
    }
}
