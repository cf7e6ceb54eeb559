/*
 * Posts an ItemChangeTask to the activity tracker when a changed item has a view experiment; items
 * with none are ignored, so the change is handled later rather than here.
 */
package com.apptimize;

class ReportDispatchListener implements ItemChangeListener
{
    ReportDispatchListener(ViewEngine tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void onItemChanged(final Object item, final int viewType)
    {
        ViewExperiment experiment = tracker.objectTrackers.getExperiment(item);
        if (experiment != null)
        {
            tracker.activityTracker.post(
                    new ItemChangeTask(this, item, viewType, experiment)
            );
        }
    }

    final ViewEngine tracker;
}
