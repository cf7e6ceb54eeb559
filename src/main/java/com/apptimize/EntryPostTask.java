/*
 * Hands a list of posted entries and the HTTP connection used to send them to the uploader's
 * handlePostedEntries, calling ensureInitialized first so setup happens before the response is
 * handled.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class EntryPostTask extends ApptimizeTask
{
    final HttpURLConnection httpURLConnection;
    final List postedEntries;
    final EventUploader uploader;

    EntryPostTask(final EventUploader uploader,
        final List postedEntries,
        final HttpURLConnection httpURLConnection)
    {
        this.uploader = uploader;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    public void run()
    {
        EventUploader.ensureInitialized(uploader);
        uploader.handlePostedEntries(postedEntries, httpURLConnection);
    }
}
