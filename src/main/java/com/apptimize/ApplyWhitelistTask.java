package com.apptimize;

import java.util.Set;

class ApplyWhitelistTask extends ApptimizeTask
{
    final EventUploader uploader;
    final Set whitelist;

    ApplyWhitelistTask(final EventUploader uploader,
        final Set set) {
        this.uploader = uploader;
        this.whitelist = set;
    }

    public void run() {
        EventUploader.ensureInitialized(uploader);
        EventUploader.applyWhitelist(uploader, whitelist);
    }
}
