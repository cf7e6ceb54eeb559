package com.apptimize;

import android.view.View;

class ObjectAttachTask extends ApptimizeTask {
    final ActivityTracker2 owner;
    final Object object;
    final View view;
    final Integer id;

    ObjectAttachTask(ActivityTracker2 owner, Object object, View view, Integer id) {
        this.owner = owner;
        this.object = object;
        this.view = view;
        this.id = id;
    }

    @Override
    public void run() {
        if (!Boolean.FALSE.equals(this.owner.visibilityCache.get(this.object))) {
            ViewExperiment experiment = this.owner.getObjectTracker(this.object, this.view, this.id);
            this.owner.environment.enterScopes(experiment.getViewPath());
            ActivityTracker2.access$1500(this.owner, experiment, this.view);
            return;
        }
        this.owner.environment.enterScopes(ActivityTracker2.access$2100(this.owner, this.object, this.id));
        ActivityTracker2.access$1500(this.owner, null, this.view);
    }
}
