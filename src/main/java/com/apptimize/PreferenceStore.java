/*
 * Process-wide singleton around one SharedPreferences file per app package, named from a fixed
 * prefix plus the package name. Every read and write runs as a task under a process lock. That
 * lock is a no-op until initFileLock swaps in a file-based one. Every accessor except initFileLock
 * is synchronized on the store. Reads seed an AtomicReference with the default, and the task
 * overwrites it. Writes go through execute with a PreferenceMutation. getInstance returns null
 * until initialize has run.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceStore {
    private static final String tag = PreferenceStore.class.getSimpleName();

    private ParseContext parseContext = null;
    private ProcessLock processLock;

    private static PreferenceStore instance = null;

    /**
     * Only the first call creates the instance, and later calls ignore the context they are given.
     */
    public static void initialize(ParseContext parseContext) {
        if (instance == null) {
            instance = new PreferenceStore(parseContext);
        }
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    private PreferenceStore(ParseContext parseContext) {
        this.parseContext = parseContext;

        // Starting with a no-op lock means locked tasks are not coordinated across processes until
        // initFileLock runs.
        processLock = new NoOpProcessLock();
    }

    /**
     * MODE_MULTI_PROCESS makes Android reload the file so that other processes' writes are seen.
     * Disk reads are allowed here because opening preferences can touch disk.
     */
    final SharedPreferences getSharedPreferences(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getSharedPreferences(
                    strings[1] + context.getPackageName(),
                    Context.MODE_MULTI_PROCESS);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean getBoolean(Context context, final String key, final boolean defValue) {
        // The application context is handed to the task, so no activity context is held by it.
        final Context appContext = context.getApplicationContext();

        // Seeded with the default, so if the lock's begin fails and the read never runs, the
        // default is returned.
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>(defValue);

        runLocked(new ReadBooleanPrefRunnable(this,
                result,
                appContext,
                key,
                defValue)
        );

        // Unboxing cannot hit null here, because the read stores a boxed primitive and the seed is
        // the non-null default.
        return result.get().booleanValue();
    }

    public synchronized void putBoolean(final Context context, final String key, final boolean value) {
        final Context appContext = context.getApplicationContext();

        execute(appContext, new BooleanPreferenceWriter(this, key, value));
    }

    public synchronized long getLong(final Context context, final String key, final long defValue) {
        final Context appContext = context.getApplicationContext();

        final AtomicReference<Long> result = new AtomicReference<Long>(defValue);
        runLocked(new ReadLongPrefRunnable(this, result, appContext, key, defValue));
        // As with booleans, the result is either the boxed stored long or the default, never null.
        return result.get();
    }

    public synchronized void putLong(final Context context, final String key, final long value) {
        final Context appContext = context.getApplicationContext();
        execute(appContext, new LongPreferenceWriter(this, key, value));
    }

    public synchronized String getString(final Context context, final String key, final String defValue) {
        final Context appContext = context.getApplicationContext();

        // The stored value or the default itself may be null, so callers must handle a null
        // string.
        final AtomicReference<String> result = new AtomicReference<String>(defValue);

        runLocked(new ReadStringPrefRunnable(this,
                result,
                appContext,
                key,
                defValue)
        );

        return result.get();
    }

    public synchronized void putString(final Context context, final String key, final String value) {
        final Context appContext = context.getApplicationContext();
        execute(appContext, new StringPreferenceWriter(this, key, value));
    }

    /**
     * Wraps the mutation in a write task and runs it under the process lock. The mutation alone
     * decides what changes.
     */
    public synchronized void execute(final Context context, final PreferenceMutation mutation) {
        final Context appContext = context.getApplicationContext();
        runLocked(new PrefsWriteRunnable(this, appContext, mutation));
    }

    /**
     * Runs a clearing mutation through the same locked write path as every other write.
     */
    public synchronized void clear(final Context context) {
        execute(context.getApplicationContext(), new PreferenceClearer(this));
    }

    public void initFileLock(Context context) {
        // Disk writes are allowed because creating the file lock may touch the files directory.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Only calls made after this swap use the file lock, because earlier tasks already ran
            // under the no-op lock.
            processLock = new FileProcessLock(new File(context.getFilesDir(), strings[2]));
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * begin is called outside the inner try, so end runs only after begin succeeded. An
     * IOException from begin or end is logged and swallowed, and a task that never ran leaves its
     * result at the seeded default.
     */
    private void runLocked(final ApptimizeTask task) {
        try {
            processLock.begin();
            try {
                task.run();
            } finally {
                processLock.end();
            }

        } catch (IOException e) {
            ApptimizeLog.error(tag, PreferenceStore.strings[0], e);
        }
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String encoded) {
        // The key is picked by the char's index modulo 5, so the key sequence repeats every five
        // chars. The result is interned so equal constants share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
