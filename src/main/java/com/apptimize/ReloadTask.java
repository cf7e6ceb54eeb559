/*
 * Asks the scheduler's downloader to reload, always passing true, each time the task runs.
 */
package com.apptimize;

class ReloadTask extends ApptimizeTask
{
    final ReloadScheduler scheduler;

    ReloadTask(final ReloadScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public void run()
    {
        scheduler.downloader.reload(true);
    }
}
