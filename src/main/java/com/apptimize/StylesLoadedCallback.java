/*
 * After the images load, runs a StyleCallback on the activity. The callback carries the view
 * engine, the style version and the change list.
 */
package com.apptimize;

import java.util.List;

class StylesLoadedCallback extends ApptimizeTask {
    final ViewEngine controller;
    final Integer styleVersion;
    final List<ChangeEntry> styles;

    StylesLoadedCallback(ViewEngine controller, Integer styleVersion, List<ChangeEntry> styles) {
        this.controller = controller;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.controller.activityTracker.runOnActivity(new StyleCallback(this));
    }
}
