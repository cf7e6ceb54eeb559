/*
 * Defers one call to TaskDispatcher.execute so it runs wherever this task is scheduled.
 */
package com.apptimize;

class ExecuteRunnable extends ApptimizeTask {
    final TaskDispatcher taskDispatcher;

    ExecuteRunnable(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    @Override
    public void run() {
        taskDispatcher.execute();
    }
}
