/*
 * Attaches listeners to a view for a tracked object, and picks which scopes to enter from the
 * engine's visibility cache entry for that object.
 */
package com.apptimize;

import android.view.View;

class ObjectAttachTask extends ApptimizeTask {
    final ViewEngine owner;
    final Object object;
    final View view;
    final Integer id;

    ObjectAttachTask(ViewEngine owner, Object object, View view, Integer id) {
        this.owner = owner;
        this.object = object;
        this.view = view;
        this.id = id;
    }

    @Override
    public void run() {
        // Only an explicit FALSE in the cache skips this branch, so a missing (null) entry or TRUE
        // still builds a tracker, and the tracker's view path becomes the entered scopes.
        if (!Boolean.FALSE.equals(this.owner.visibilityCache.get(this.object))) {
            ViewExperiment experiment = this.owner.getObjectTracker(this.object, this.view, this.id);
            this.owner.environment.enterScopes(experiment.getViewPath());
            this.owner.attachListeners(experiment, this.view);
            return;
        }
        // The object is cached as not visible, so the object's own scopes are entered and
        // listeners are attached with no experiment.
        this.owner.environment.enterScopes(this.owner.getObjectScopes(this.object, this.id));
        this.owner.attachListeners(null, this.view);
    }
}
