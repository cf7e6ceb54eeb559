/*
 * Provides helpers that reach the app's files directory and load a config file through the parse
 * context's bridge. Each disk access runs under a relaxed StrictMode thread policy that is put
 * back in a finally block, so the main thread can touch disk without a policy violation. The sync
 * flag goes to FileLoadTask, and the result is read from a shared AtomicReference once execute
 * returns.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    public static File getFilesDirectorySafe(Context context) {
        // allowThreadDiskReads returns the previous policy, which the finally block restores even
        // if getFilesDir throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static File getFileInDirectory(Context context, String fileName) {
        return new File(getFilesDirectorySafe(context), fileName);
    }

    public static ConfigResult loadFileAsync(Context context, ParseContext parseContext, String fileName) {
        return loadFile(context, parseContext, fileName, false);
    }

    public static ConfigResult loadFileSync(Context context, ParseContext parseContext, String fileName) {
        return loadFile(context, parseContext, fileName, true);
    }

    private static ConfigResult loadFile(Context context, ParseContext parseContext, String fileName, boolean sync) {
        AtomicReference result = new AtomicReference(null);
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            parseContext.getBridge().execute(new FileLoadTask(context, fileName, result, sync));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // The reference starts as null, so if the task hasn't stored a result by the time execute
        // returns, this method returns null.
        return (ConfigResult) result.get();
    }
}
