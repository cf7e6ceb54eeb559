package com.apptimize;

class FlagHolderRunnable implements Runnable {
    final ApptimizeTask task;

    FlagHolderRunnable(ApptimizeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Dispatcher.post(Capabilities.TAG, task);
    }
}
