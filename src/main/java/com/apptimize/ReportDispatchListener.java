package com.apptimize;

class ReportDispatchListener implements ItemChangeListener
{
    private ReportDispatchListener(ActivityTracker2 tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void onItemChanged(final Object item, final int previousCount)
    {
        ViewExperiment experiment = tracker.experimentIndex.lookup(item);
        if (experiment != null)
        {
            tracker.taskQueue.post(
                    new ItemChangeTask(this, item, previousCount, experiment)
            );
            tracker.scheduler.wake();
        }
    }

    final ActivityTracker2 tracker;
}
