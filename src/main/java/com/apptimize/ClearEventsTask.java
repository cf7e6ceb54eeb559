/*
 * Task that makes sure the given uploader is initialized, then runs its cleanup, in that order.
 */
package com.apptimize;

class ClearEventsTask extends ApptimizeTask
{
    final EventUploader uploader;

    ClearEventsTask(final EventUploader uploader)
    {
        this.uploader = uploader;
    }

    public void run()
    {
        EventUploader.ensureInitialized(uploader);
        EventUploader.cleanup(uploader);
    }
}
