/*
 * Applies a whitelist set to an event uploader, calling ensureInitialized on the uploader first
 * and applyWhitelist after, in that order.
 */
package com.apptimize;

import java.util.Set;

class ApplyWhitelistTask extends ApptimizeTask
{
    final EventUploader uploader;
    final Set whitelist;

    ApplyWhitelistTask(final EventUploader uploader,
        final Set whitelist) {
        this.uploader = uploader;
        this.whitelist = whitelist;
    }

    public void run() {
        EventUploader.ensureInitialized(uploader);
        EventUploader.applyWhitelist(uploader, whitelist);
    }
}
