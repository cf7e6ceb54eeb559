/*
 * Decides whether SDK logging is switched on for this device and records why, using device-id
 * lists kept in the preference store, a per-process file in the cache directory and two stored
 * configurations. The constructor does all detection: it finds the process name, loads both
 * configurations, reads and deletes any leftover cache file, and may add this device to a stored
 * list before reading the enable and disable lists. Afterwards log() checks the synchronized
 * enabled flag and stamps each message with a prefix, while applyServerUpdate() can switch logging
 * on later. flush() reports what was found as events, and strings come from a static table.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentCache
{
    private static final String TAG = ExperimentCache.class.getSimpleName();
    
    /**
     * Application context, kept so preference reads and writes in readIdSet and writeValue do not
     * hold on to a shorter-lived context.
     */
    private final Context appContext;
    /**
     * Stays null when the constructor returns early, so writeCache and deleteCache may only be
     * used after the full constructor path has run.
     */
    private final File cacheFile;
    private final boolean verbose;
    /**
     * True when this device's id was found in the first preference list read at the end of the
     * constructor; it is never changed after construction.
     */
    private final boolean listedInFile;

    /**
     * An empty string means no process name was found; the key and file-name helpers then use
     * their process-independent forms.
     */
    private String processName = "";

    /**
     * Set to null by flush() once it has been reported, so a second flush sends no CONFIG_LOADED
     * event.
     */
    ConfigResult primaryConfig = null;
    ConfigResult fallbackConfig = null;
    /**
     * A non-null value means a condition was detected, and it is both reported by flush() and
     * appended to each log line.
     */
    private String cacheState = null;
    private boolean enabled = false;
    /**
     * Once set, log() uses the device-id prefix in preference to the verbose or default ones.
     */
    private boolean dirty = false;

    /**
     * Each branch must assign the final fields cacheFile and listedInFile exactly once, which is
     * why both early returns set them to null and false.
     */
    public ExperimentCache(Context context, ParseContext parseContext, boolean mightBeLate, boolean mightBeVerbose) {
        appContext = context.getApplicationContext();
        verbose = mightBeVerbose;

        // Unless the caller asks for verbose or late handling, no storage is touched and logging
        // is simply turned on.
        if (!verbose && !mightBeLate) {
            cacheFile = null;
            listedInFile = false;
            cacheState = null;
            dirty = false;
            enabled = true;
            return;
        }

        // Below API 19 the file and process checks are skipped, and logging is turned on with a
        // single message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            listedInFile = false;
            cacheState = null;
            dirty = false;
            enabled = true;
            Apptimize.logMessage(s(15));
            return;
        }

        // The process name becomes part of the storage keys and the cache file name, so separate
        // processes of one app do not share state.
        if (mightBeLate) {
            // look up the name of the current process
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager)context.getSystemService(s(20));
                List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
                // Only the entry whose pid equals this process's pid is used; with no match, or if
                // the lookup throws, the name stays empty.
                for (ActivityManager.RunningAppProcessInfo processInfo: processInfos) {
                    if (processInfo.pid == pid) {
                        // match
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // the process name stays empty
            }
        }

        // try to load persistent configuration
        primaryConfig = StorageUtils.loadFileAsync(context, parseContext, getPrimaryKey());
        if (primaryConfig != null) {
            ApptimizeLog.debugLocal(TAG, s(11) + primaryConfig.getDate().getTime() + " " + primaryConfig.getDate() + s(12) + primaryConfig.getDetails());
        }
        // The fallback configuration is loaded synchronously, because the time comparison below
        // needs its date.
        fallbackConfig = StorageUtils.loadFileSync(context, parseContext, getFallbackKey());
        if (fallbackConfig != null) {
            ApptimizeLog.debugLocal(TAG, s(17) + fallbackConfig.getDate().getTime() + " " + fallbackConfig.getDate());
        }

        // The cache-directory read happens here, during construction, which may be on the main
        // thread, so disk reads are allowed for this step only and the previous policy is restored
        // in finally.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            cacheState = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        // A leftover cache file counts as a detected state: the device is registered and the file
        // is removed, so the same content is not picked up again on the next start.
        if (cacheState != null) {
            registerDevice();
            cacheFile.delete();
        }

        if (primaryConfig != null && primaryConfig.getDetails() != null && primaryConfig.getDetails().length() > 0) {
            // Only the first element of the split details is compared, and a match overrides any
            // state read from the file.
            String[] configChecks = primaryConfig.getDetails().split("");
            if (configChecks.length > 0 && configChecks[0].equals(s(13))) {
                cacheState = s(14);
                registerDevice();
            }
        }

        // Fires only if nothing set a state earlier and both configurations exist with primary
        // time < fallback time + 60000 ms; e.g. fallback at 1,000,000 and primary at 1,050,000
        // gives 1,050,000 < 1,060,000, so the state is set.
        if (cacheState == null && primaryConfig != null && fallbackConfig != null
            && primaryConfig.getDate().getTime() < fallbackConfig.getDate().getTime() + 60000L) {
            cacheState = s(19);
            registerDevice();
        }

        Set<String> idsToBeEnabled = readIdSet(s(21));
        listedInFile = idsToBeEnabled.contains(SdkUtils.getDeviceId());
        ApptimizeLog.debugLocal(TAG, s(18) + listedInFile + s(16) + idsToBeEnabled);
        
        // Membership in this second list sets both dirty and enabled, overwriting the enabled
        // values set by the branches above.
        final Set<String> idsToBeDisabled = readIdSet(s(10));
        dirty = idsToBeDisabled.contains(SdkUtils.getDeviceId());
        enabled = dirty;
    }

    /**
     * Returns the first token up to the delimiter, or null when the file is missing or reading
     * fails; an empty file makes next() throw, which is caught and also yields null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        String result = null;

        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, s(39));
            result = scanner.useDelimiter(s(41)).next();
        } catch (Exception e) {
            ApptimizeLog.debugLocal(TAG, s(40) + SdkUtils.describeException(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return result;
    }

    /**
     * Reads the id set stored under one key, adds this device's id (a duplicate changes nothing,
     * since it is a set) and writes the result as a JSON array under the key passed to writeValue.
     */
    private void registerDevice() {
        String deviceId = SdkUtils.getDeviceId();
        ApptimizeLog.warningForced(TAG, s(6) + cacheState);
        Set<String> devicesForAll = readIdSet(s(8));
        devicesForAll.add(deviceId);
        writeValue(s(7), new JSONArray(devicesForAll).toString());
    }

    /**
     * The disabled list is stored first; the finally block makes sure the enable check runs even
     * if that write throws.
     */
    public void applyServerUpdate(JSONObject data) {
        boolean oldEnabled = true;
        Set<String> enabledDevices = parseStringSet(data, s(36));
        try {
            Set<String> definitelyDisabledDevices = parseStringSet(data, s(34));
            writeValue(s(35), new JSONArray(definitelyDisabledDevices).toString());
        } finally {
            // Flags are changed under the same lock as isEnabled(), and onLoggingEnabled runs
            // outside the lock only on a false-to-true change, so repeated updates do not notify
            // again.
            if (enabledDevices.contains(SdkUtils.getDeviceId())) {
                synchronized (this) {
                    oldEnabled = enabled;
                    enabled = true;
                    dirty = true;
                }
                if (!oldEnabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * The id is always part of the name, so each device gets its own file, and with a known
     * process name the name also changes for each process.
     */
    private String getCacheFileName() {
        return processName.equals("") ? s(0) + SdkUtils.getDeviceId() : s(1) + processName + "" + SdkUtils.getDeviceId();
    }

    private String getPrimaryKey() {
        return processName.equals("") ? s(3) : s(2) + processName;
    }

    private String getBaseKey() {
        return s(5);
    }

    private String getFallbackKey() {
        return processName.equals("") ? s(38) : s(37) + processName;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Resolves the file for the process-specific primary key without checking that it exists.
     */
    public String getCacheFilePath(Context context) {
        return StorageUtils.getFileInDirectory(context, getPrimaryKey()).getAbsolutePath();
    }

    /**
     * Config.useAlternateStorage decides whether the base key is resolved under the capabilities
     * storage directory or through StorageUtils.
     */
    public String getCacheFileFor(Context context) {
        File baseFile;
        if (Config.useAlternateStorage) {
            baseFile = new File(Capabilities.getStorageDir(context), getBaseKey());
        } else {
            baseFile = StorageUtils.getFileInDirectory(context, getBaseKey());
        }
        return baseFile.getAbsolutePath();
    }

    /**
     * No notification is sent here, unlike the enabling path in applyServerUpdate.
     */
    public synchronized void setEnabled(boolean attemptEnable) {
        enabled = attemptEnable;
    }

    /**
     * Returns false and logs nothing when disabled. The prefix is chosen in order dirty, then
     * verbose, then default, and the state suffix is added only when cacheState is non-null. A
     * level with no case below is not logged but still returns true.
     */
    public boolean log(ApptimizeOptions.LogLevel loglevel, String tag, String content) {
        if (!isEnabled()) {
            return false;
        }
        String prefix;
        if (dirty) {
            prefix = s(28) + SdkUtils.getDeviceId() + s(33);
        } else if (verbose) {
            prefix = s(30);
        } else {
            prefix = s(32);
        }
        String extra = cacheState != null
                ? s(31) + cacheState + ""
                : "";
        String message = prefix + extra + s(29) + content;
        switch (loglevel) {
            case ERROR:
                ApptimizeLog.errorForcedLocal(tag, message);
                break;
            case WARNING:
                ApptimizeLog.warningForcedLocal(tag, message);
                break;
            case DEBUG:
                ApptimizeLog.debugForcedLocal(tag, message);
                break;
            case INFO:
                ApptimizeLog.infoForcedLocal(tag, message);
                break;
            case VERBOSE:
                ApptimizeLog.verboseForcedLocal(tag, message);
                break;
        }
        return true;
    }

    /**
     * Returns true only if the write, the flush and the close all succeed; a return in the inner
     * finally after a close failure replaces the earlier true with false.
     */
    public synchronized boolean writeCache(String configuration) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream cacheFileOutputStream = null;
            try {
                cacheFileOutputStream = new FileOutputStream(cacheFile);
                // The string is encoded with a named charset from the table; an unsupported name
                // throws an IOException subclass, which is caught and gives false.
                byte[] contentAsBytes = configuration.getBytes(s(4));
                cacheFileOutputStream.write(contentAsBytes, 0, contentAsBytes.length);
                cacheFileOutputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (cacheFileOutputStream != null) {
                    try {
                        cacheFileOutputStream.close();
                    } catch (IOException ex) {
                        // exception closing the stream
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * As with writeCache, disk access is allowed only for the delete, and the caller's thread
     * policy is restored afterwards.
     */
    public synchronized void deleteCache() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * True only when the device is neither listed nor enabled, so it reads the enabled flag under
     * the same lock as setEnabled.
     */
    public synchronized boolean isAvailable() {
        return !listedInFile && !enabled;
    }

    /**
     * A missing key gives an empty set; if the stored text is not a JSON array, the error is
     * logged and an empty set is returned, while a failure partway through keeps the ids read
     * before it. The caller gets a new set it may change.
     */
    private synchronized Set<String> readIdSet(String key) {
        Set<String> deviceIds = new HashSet<String>();
        String data = PreferenceStore.getInstance().getString(appContext, key, null);
        if (data != null) {
            try {
                JSONArray jsonIds = new JSONArray(data);
                for (int i = 0; i < jsonIds.length(); i++) {
                    deviceIds.add(jsonIds.getString(i));
                }
            } catch (JSONException ex) {
                ApptimizeLog.error(TAG, s(9), ex);
            }
        }
        return deviceIds;
    }
    
    private synchronized void writeValue(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A key that is missing or not an array gives an empty set; a bad entry is logged and skipped,
     * so the other entries are still kept.
     */
    private static Set<String> parseStringSet(JSONObject data, String key) {
        Set<String> ids = new HashSet<String>();
        JSONArray idsJSON = data.optJSONArray(key);
        if (idsJSON != null) {
            for (int i = 0; i < idsJSON.length(); ++i) {
                try {
                    ids.add(idsJSON.getString(i));
                } catch (JSONException e) {
                    // just move on and ignore the entry
                    ApptimizeLog.error(TAG, s(27), e);
                }
            }
        }
        return ids;
    }

    /**
     * Sends at most one CONFIG_LOADED and one CACHE_STATE_REPORTED event per call. The state event
     * carries the state when it is non-empty; otherwise a listed device sends the event with no
     * data.
     */
    public void flush(final ParseContext parseContext) {
        if (primaryConfig != null) {
            Map<String, Object> bundle = new HashMap<String, Object>();
            if (primaryConfig.getDetails() != null && primaryConfig.getDetails().length() > 0) {
                bundle.put(s(26), primaryConfig.getDetails());
            }
            parseContext.getReporter().trackEvent(EventType.CONFIG_LOADED, bundle);
            primaryConfig = null;
        }

        if (cacheState != null && cacheState.length() != 0) {
            Map<String, Object> bundle = new HashMap<String, Object>();
            bundle.put(s(25), cacheState);
            parseContext.getReporter().trackEvent(EventType.CACHE_STATE_REPORTED, bundle);
        } else if (listedInFile) {
            parseContext.getReporter().trackEventNoData(EventType.CACHE_STATE_REPORTED);
        }
    }

    /**
     * Lists the files directory and passes every file whose name starts with one of three prefixes
     * to loadFileAsync; a null or empty listing does nothing.
     */
    public static void purgeStaleFiles(Context context, ParseContext parseContext) {
        File[] files = StorageUtils.getFilesDirectorySafe(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(s(22)) || file.getName().startsWith(s(23)) || file.getName().startsWith(s(24))) {
                    StorageUtils.loadFileAsync(context, parseContext, file.getName());
                }
            }
        }
    }

    
    /**
     * Filled once by the static block below and then only read, through s().
     */
    private static String[] strings;
    // decode the string table
    static
    {
        // j starts at -1, so the default branch fills slot 0. Each case k then stores the next
        // string in slot k+1. Case 40 stores slot 41, publishes the array and leaves the outer
        // loop.
        String[] s = new String[42];
        String d = "";
        int i,j,c,k;
        outer:
        for(j=-1;;)
        {
            k=0;
            i=0;
            char[] c1 = d.toCharArray();
            c = c1.length;
            // With length 1 the inner loop starts transforming at once; for any other length it
            // first checks for the end, so an empty string leaves the loop with no change.
            if(c!=1)
            {
                i=1;
            }
            for(;;)
            {
                if(i==0)
                {
                    // Each character is XORed once with one of five key values chosen by its
                    // position mod 5, so the same key repeats every five characters.
                    c1[k] = (char)((int)c1[k] ^ (k%5==0?101:k%5==1?109:k%5==2?66:k%5==3?10:61));
                    k++;
                    if(k!=c)
                    {
                        continue;
                    }
                    i=1;
                    continue;
                }
                if(c<=k)
                {
                    break;
                }
                i=0;
            }
            // Interning makes equal table entries share a single String instance.
            d = new String(c1).intern();
            switch(j)
            {
                case 0:
                    s[1]=d;
                    d = "";
                    j=1;
                    continue;
                case 1:
                    s[2]=d;
                    d = "";
                    j=2;
                    continue;
                case 2:
                    s[3]=d;
                    d = "";
                    j=3;
                    continue;
                case 3:
                    s[4]=d;
                    d = "";
                    j=4;
                    continue;
                case 4:
                    s[5]=d;
                    d = "";
                    j=5;
                    continue;
                case 5:
                    s[6]=d;
                    d = "";
                    j=6;
                    continue;
                case 6:
                    s[7]=d;
                    d = "";
                    j=7;
                    continue;
                case 7:
                    s[8]=d;
                    d = "";
                    j=8;
                    continue;
                case 8:
                    s[9]=d;
                    d = "";
                    j=9;
                    continue;
                case 9:
                    s[10]=d;
                    d = "";
                    j=10;
                    continue;
                case 10:
                    s[11]=d;
                    d = "";
                    j=11;
                    continue;
                case 11:
                    s[12]=d;
                    d = "";
                    j=12;
                    continue;
                case 12:
                    s[13]=d;
                    d = "";
                    j=13;
                    continue;
                case 13:
                    s[14]=d;
                    d = "";
                    j=14;
                    continue;
                case 14:
                    s[15]=d;
                    d = "";
                    j=15;
                    continue;
                case 15:
                    s[16]=d;
                    d = "";
                    j=16;
                    continue;
                case 16:
                    s[17]=d;
                    d = "";
                    j=17;
                    continue;
                case 17:
                    s[18]=d;
                    d = "";
                    j=18;
                    continue;
                case 18:
                    s[19]=d;
                    d = "";
                    j=19;
                    continue;
                case 19:
                    s[20]=d;
                    d = "";
                    j=20;
                    continue;
                case 20:
                    s[21]=d;
                    d = "";
                    j=21;
                    continue;
                case 21:
                    s[22]=d;
                    d = "";
                    j=22;
                    continue;
                case 22:
                    s[23]=d;
                    d = "";
                    j=23;
                    continue;
                case 23:
                    s[24]=d;
                    d = "";
                    j=24;
                    continue;
                case 24:
                    s[25]=d;
                    d = "";
                    j=25;
                    continue;
                case 25:
                    s[26]=d;
                    d = "";
                    j=26;
                    continue;
                case 26:
                    s[27]=d;
                    d = "";
                    j=27;
                    continue;
                case 27:
                    s[28]=d;
                    d = "";
                    j=28;
                    continue;
                case 28:
                    s[29]=d;
                    d = "";
                    j=29;
                    continue;
                case 29:
                    s[30]=d;
                    d = "";
                    j=30;
                    continue;
                case 30:
                    s[31]=d;
                    d = "";
                    j=31;
                    continue;
                case 31:
                    s[32]=d;
                    d = "";
                    j=32;
                    continue;
                case 32:
                    s[33]=d;
                    d = "";
                    j=33;
                    continue;
                case 33:
                    s[34]=d;
                    d = "";
                    j=34;
                    continue;
                case 34:
                    s[35]=d;
                    d = "";
                    j=35;
                    continue;
                case 35:
                    s[36]=d;
                    d = "";
                    j=36;
                    continue;
                case 36:
                    s[37]=d;
                    d = "";
                    j=37;
                    continue;
                case 37:
                    s[38]=d;
                    d = "";
                    j=38;
                    continue;
                case 38:
                    s[39]=d;
                    d = "";
                    j=39;
                    continue;
                case 39:
                    s[40]=d;
                    d = "";
                    j=40;
                    continue;
                case 40:
                    s[41]=d;
                    strings = s;
                    break outer;
                default:
                    s[0]=d;
                    d = "";
                    j=0;
                    continue;
            }
        }
    }
    /**
     * Valid indexes are 0 to 41; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static String s(int i)
    {
        return strings[i];
    }
}
