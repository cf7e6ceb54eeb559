/*
 * Looks up the named file in the app's storage directory and reads it as text. On success it
 * stores the text, with the file's modification date, in result.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Reads a stored file into a ConfigResult; an asynchronous load also removes the file.
class FileLoadTask extends ApptimizeTask {
    final Context context;
    final String fileName;
    final AtomicReference result;
    final boolean sync;

    FileLoadTask(Context context, String fileName, AtomicReference result, boolean sync) {
        this.context = context;
        this.fileName = fileName;
        this.result = result;
        this.sync = sync;
    }

    @Override
    public void run() {
        File file = StorageUtils.getFileInDirectory(context, fileName);
        String details = SdkUtils.readFile(file);
        // When the read gives null, result is left unchanged and the file is not deleted.
        if (details == null) {
            return;
        }
        result.set(new ConfigResult(Capabilities.toDate(file.lastModified()), details));
        // Only asynchronous loads delete the file, and only after result has been set.
        if (!sync) {
            file.delete();
        }
    }
}
