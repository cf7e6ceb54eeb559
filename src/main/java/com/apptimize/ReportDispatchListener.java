package com.apptimize;

class ReportDispatchListener implements ItemChangeListener
{
    ReportDispatchListener(ActivityTracker2 tracker, Object unused)
    {
        this.tracker = tracker;
    }

    @Override
    public void onItemChanged(final Object item, final int previousCount)
    {
        ViewExperiment experiment = tracker.objectTrackers.getExperiment(item);
        if (experiment != null)
        {
            tracker.activityTracker.post(
                    new ItemChangeTask(this, item, previousCount, experiment)
            );
        }
    }

    final ActivityTracker2 tracker;
}
