package com.apptimize;

class ReloadTask extends ApptimizeTask
{
    final ReloadScheduler scheduler;

    ReloadTask(final ReloadScheduler s)
    {
        this.scheduler = s;
    }

    @Override
    public void run()
    {
        scheduler.outer.reload(true);
    }
}
