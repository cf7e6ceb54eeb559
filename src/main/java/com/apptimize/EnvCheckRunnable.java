/*
 * Asks the module controller's worker to refresh, but only while the load queue reports a loading
 * state and a worker exists; otherwise it does nothing.
 */
package com.apptimize;

class EnvCheckRunnable extends ApptimizeTask {
    final LoadQueue env;
    final ModuleController moduleController;

    EnvCheckRunnable(ModuleController moduleController, LoadQueue env) {
        this.moduleController = moduleController;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getState().isLoading()) {
            return;
        }

        if (moduleController.worker != null)
            moduleController.worker.refresh();
    }
}
