package com.apptimize;

class CleanupTask2 extends ApptimizeTask
{
    final EventUploader uploader;

    CleanupTask2(final EventUploader uploader)
    {
        this.uploader = uploader;
    }

    public void run()
    {
        EventUploader.ensureInitialized(uploader);
        EventUploader.cleanup(uploader);
    }
}
