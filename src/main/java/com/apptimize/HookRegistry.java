/*
 * Keeps a process-wide registry that maps reflected methods to after-call callbacks or to
 * replacement hooks, and drives a hook engine that does the actual patching. start must succeed
 * before the public add and remove methods do anything. It loads a helper class from a jar written
 * to the cache and then a native library picked by ABI and API level. It then prepares and
 * verifies the engine and runs a self-test, and only after all of that does it set hooksReady.
 * Adding the first entry for a method in either map asks the engine to hook it, and removing the
 * last callback unhooks it from Nougat on. Hooked calls enter through dispatchInvocation, while
 * invokeCallbacks reads both maps and lets a replacement win over callbacks; static status flags
 * are combined by the query methods.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class HookRegistry {
    /**
     * Reason for the last failed start. It is cleared at the beginning of each start call and may
     * have the engine's last error appended.
     */
    private static String pendingMessage;
    private static boolean initialized;
    /**
     * Set only at the very end of a successful start. Every query about hooking checks it first.
     */
    private static boolean hooksReady;
    private static boolean extensionRegistered;
    private static boolean paused;
    private static boolean active;
    private static boolean enabled;
    /**
     * Volatile because dispatchInvocation reads it on every hooked call without taking the class
     * lock.
     */
    private static volatile boolean viewsSuppressed;
    /**
     * Raised and lowered around each dispatch, so a positive value means a hooked call is still
     * running on some thread.
     */
    private static final CallDepthCounter activeCalls;
    /**
     * Bumped on every dispatched call, including skipped View calls. The self-test compares it
     * before and after a direct call to see whether the hook fired.
     */
    public static final AtomicInteger invocationCount;
    /**
     * Copy-on-write lists let invokeCallbacks iterate outside the lock while other threads add or
     * remove callbacks.
     */
    private static Map<Method, CopyOnWriteArrayList<MethodCallback>> callbacks;
    /**
     * A replacement for a method takes precedence over any callbacks registered for it.
     */
    private static Map<Method, ReplacementHook> replacements;
    /**
     * Class loaded from the cached jar. Its static methods are called by name to load the native
     * library, register the extension and report status. It stays null until loadLibrary gets that
     * far.
     */
    private static Class<?> loadedClass;
    private static HookEngine engine;
    /**
     * Makes initialize run its body at most once, whether or not that run succeeded.
     */
    private static boolean extensionAttempted;
    public static String label;
    /**
     * Set once loadLibrary passes its checks. From then on, loadLibrary returns libraryLoaded
     * instead of trying again.
     */
    private static boolean loadAttempted;
    private static boolean libraryLoaded;
    /**
     * This class only ever clears these three flags. runSelfTest needs all three to be true to
     * pass.
     */
    static boolean selfTestPassed;
    static boolean firstProbeHit;
    static boolean secondProbeHit;
    /**
     * Decoded once in the static initializer. The code refers to entries only by index.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // Every entry is decoded eagerly, so later index lookups cost nothing.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        pendingMessage = null;
        initialized = false;
        hooksReady = false;
        extensionRegistered = false;
        paused = false;
        active = true;
        enabled = true;
        viewsSuppressed = false;
        activeCalls = new CallDepthCounter();
        invocationCount = new AtomicInteger(0);
        callbacks = new HashMap<>();
        replacements = new HashMap<>();
        loadedClass = null;
        extensionAttempted = false;
        // The label value depends on whether the device runs API 24 or later.
        if (isNougatOrLater()) {
            label = decode("");
        } else {
            label = decode("");
        }
        loadAttempted = false;
        libraryLoaded = false;
        selfTestPassed = false;
        firstProbeHit = false;
        secondProbeHit = false;
    }

    /**
     * All state is static, so instances carry nothing.
     */
    public HookRegistry() {
    }

    // XOR-decodes an obfuscated string literal with a five-value rolling key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles through five values by position. For example, index 7 gives 7 % 5 =
            // 2, which uses key 23. Because XOR is its own inverse, applying the same pass again
            // restores the input.
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded values share one instance.
        return new String(chars).intern();
    }

    public static synchronized void pause() {
        paused = true;
    }

    public static synchronized void resume() {
        paused = false;
    }

    /**
     * Not synchronized. Turning it off always writes a forced log line.
     */
    public static void setActive(boolean value) {
        active = value;
        if (!active) {
            ApptimizeLog.infoForced(strings[37], strings[38]);
        }
    }

    /**
     * Same pattern as setActive. Disabling always logs a forced line.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!enabled) {
            ApptimizeLog.infoForced(strings[24], strings[25]);
        }
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * The order of checks decides the result. An uninitialized state wins over everything else,
     * and both flags off wins over hooks not being ready. For example, initialized with active
     * true, enabled false and hooksReady true falls through to strings[79].
     */
    public static synchronized String getStatus() {
        if (!initialized) {
            return strings[75];
        }
        if (!active && !enabled) {
            return strings[77];
        }
        if (!hooksReady) {
            return strings[80];
        }
        if (active && enabled) {
            return strings[76];
        }
        if (active) {
            return strings[79];
        }
        return strings[78];
    }

    /**
     * When not paused, active decides; when paused, enabled decides. For example, hooksReady true,
     * paused true, active true and enabled false gives false.
     */
    public static synchronized boolean isHookingActive() {
        if (!hooksReady) {
            return false;
        }
        if (!paused && active) {
            return true;
        }
        return paused && enabled;
    }

    /**
     * True only in the window after markInitialized and before a successful start.
     */
    public static synchronized boolean isInitializedWithoutHooks() {
        if (!initialized) {
            return false;
        }
        if (hooksReady) {
            return false;
        }
        return true;
    }

    public static synchronized boolean isReadyAndActive() {
        if (!hooksReady) {
            return false;
        }
        if (!active) {
            return false;
        }
        return true;
    }

    /**
     * False only when both flags are off.
     */
    public static synchronized boolean isActiveOrEnabled() {
        if (!active && !enabled) {
            return false;
        }
        return true;
    }

    public static boolean isExtensionRegistered() {
        return extensionRegistered;
    }

    /**
     * While set, calls whose target is a View return their original result without reaching the
     * dispatcher.
     */
    public static void suppressViews() {
        viewsSuppressed = true;
    }

    public static void allowViews() {
        viewsSuppressed = false;
    }

    public static boolean hasActiveCalls() {
        return activeCalls.get() > 0;
    }

    private static boolean shouldSkip() {
        return false;
    }

    /**
     * When skipChecks is true, the restriction and platform checks are bypassed; initialize uses
     * it that way. A device above API 29 returns false before loadAttempted is set, so every call
     * repeats that check.
     */
    private static boolean loadLibrary(Context context, LoadQueue queue, boolean skipChecks) {
        int guard = MethodCallback.branchState;
        // A non-zero guard skips every check and reports the previous attempt.
        if (guard != 0) {
            return loadAttempted;
        }
        if (loadAttempted) {
            return libraryLoaded;
        }
        if (isAboveApi29()) {
            return false;
        }
        if (!skipChecks && EnvironmentCheck.isRestricted()) {
            logAndReport(queue, true, strings[120]);
            return false;
        }
        if (!skipChecks && isLollipop() && isIncompatiblePlatform(queue)) {
            return false;
        }
        // Marked before any loading is tried, so a failed load is never retried. Later calls
        // return libraryLoaded, which stays false.
        loadAttempted = true;
        if (shouldSkip()) {
            queue.getReporter().reportError(strings[105], strings[107], Build.BRAND + strings[95] + Build.MODEL);
            return false;
        }
        List<String> candidates = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // allowThreadDiskWrites returns the previous policy. The outer finally restores it even on
        // an early return.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // Below Lollipop, no candidate is added, so the empty-list report below always
            // follows.
            if (isLollipop()) {
                // loadDexClass returns null on any reflection or I/O failure, and that aborts the
                // load.
                loadedClass = loadDexClass(context, strings[121], strings[83]);
                if (loadedClass == null) {
                    return false;
                }
                NativeHookEngine nativeEngine = new NativeHookEngine(loadedClass, queue);
                engine = nativeEngine;
                // A variant ABI adds its primary library ahead of the fallback, so the primary is
                // tried first.
                if (DeviceAbi.matchesFirstAbi() || DeviceAbi.matchesFirstAbiVariant()) {
                    if (DeviceAbi.matchesFirstAbiVariant()) {
                        // Selection order: alternate build, then API 23, 24–25, 26–27 and 28.
                        // Anything else, such as API 21, 22 or 29, gets the default set.
                        String primary = nativeEngine.usesAlternateBuild() ? AlternateLibraries.firstAbiPrimary()
                                : isMarshmallow() ? Api23Libraries.firstAbiPrimary()
                                : isNougat() ? Api24Libraries.firstAbiPrimary()
                                : isOreo() ? Api26Libraries.firstAbiPrimary()
                                : isPie() ? Api28Libraries.firstAbiPrimary()
                                : DefaultLibraries.firstAbiPrimary();
                        // An empty entry means there is no library for this combination, so
                        // nothing is added.
                        if (primary.length() > 0) {
                            candidates.add(primary);
                            // labels is kept parallel to candidates, so labels.get(index) names
                            // the library that loaded.
                            labels.add(nativeEngine.usesAlternateBuild() ? strings[82]
                                    : isMarshmallow() ? strings[94]
                                    : isNougat() ? strings[97]
                                    : isOreo() ? strings[110]
                                    : isPie() ? strings[126]
                                    : strings[119]);
                        }
                    }
                    String fallback = nativeEngine.usesAlternateBuild() ? AlternateLibraries.firstAbiFallback()
                            : isMarshmallow() ? Api23Libraries.firstAbiFallback()
                            : isNougat() ? Api24Libraries.firstAbiFallback()
                            : isOreo() ? Api26Libraries.firstAbiFallback()
                            : isPie() ? Api28Libraries.firstAbiFallback()
                            : DefaultLibraries.firstAbiFallback();
                    if (fallback.length() > 0) {
                        candidates.add(fallback);
                        labels.add(nativeEngine.usesAlternateBuild() ? strings[88]
                                : isMarshmallow() ? strings[127]
                                : isNougat() ? strings[90]
                                : isOreo() ? strings[108]
                                : isPie() ? strings[96]
                                : strings[123]);
                    }
                } else if (DeviceAbi.matchesSecondAbi() || DeviceAbi.matchesSecondAbiVariant()) {
                    if (DeviceAbi.matchesSecondAbiVariant()) {
                        String primary = nativeEngine.usesAlternateBuild() ? AlternateLibraries.secondAbiPrimary()
                                : isMarshmallow() ? Api23Libraries.secondAbiPrimary()
                                : isNougat() ? Api24Libraries.secondAbiPrimary()
                                : isOreo() ? Api26Libraries.secondAbiPrimary()
                                : isPie() ? Api28Libraries.secondAbiPrimary()
                                : DefaultLibraries.secondAbiPrimary();
                        if (primary.length() > 0) {
                            candidates.add(primary);
                            labels.add(nativeEngine.usesAlternateBuild() ? strings[115]
                                    : isMarshmallow() ? strings[125]
                                    : isNougat() ? strings[113]
                                    : isOreo() ? strings[109]
                                    : isPie() ? strings[102]
                                    : strings[111]);
                        }
                    }
                    String fallback = nativeEngine.usesAlternateBuild() ? AlternateLibraries.secondAbiFallback()
                            : isMarshmallow() ? Api23Libraries.secondAbiFallback()
                            : isNougat() ? Api24Libraries.secondAbiFallback()
                            : isOreo() ? Api26Libraries.secondAbiFallback()
                            : isPie() ? Api28Libraries.secondAbiFallback()
                            : DefaultLibraries.secondAbiFallback();
                    if (fallback.length() > 0) {
                        candidates.add(fallback);
                        labels.add(nativeEngine.usesAlternateBuild() ? strings[117]
                                : isMarshmallow() ? strings[86]
                                : isNougat() ? strings[116]
                                : isOreo() ? strings[98]
                                : isPie() ? strings[87]
                                : strings[92]);
                    }
                } else {
                    // Neither ABI family matched, so the ABI description is reported and nothing
                    // is loaded.
                    queue.getReporter().reportError(strings[114], strings[81], DeviceAbi.describe());
                    return false;
                }
            }
            if (candidates.isEmpty()) {
                queue.getReporter().reportError(strings[101], strings[104], DeviceAbi.describe());
                return false;
            }
            // One fixed path is reused for every candidate. The inner finally deletes it after
            // success or failure.
            File file = new File(context.getFilesDir().getPath(), strings[91]);
            try {
                // Try each candidate library in turn; only the last failure is reported.
                int index = 0;
                while (index < candidates.size()) {
                    // Each attempt overwrites the file with the decoded bytes of the current
                    // candidate.
                    OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                    stream.write(Base64Codec.decode(candidates.get(index)));
                    stream.close();
                    // Runs before every attempt, not just the first.
                    NativePreparer.prepare(queue);
                    try {
                        // Calls a static String method on loadedClass with the file path.
                        // Returning normally counts as a successful load.
                        loadedClass.getMethod(strings[112], String.class).invoke(null, file.getAbsolutePath());
                        libraryLoaded = true;
                        ApptimizeLog.debugLocal(strings[99], strings[85] + labels.get(index));
                        return true;
                    } catch (InvocationTargetException e) {
                        // For example, with two candidates, a failure at index 0 moves on to index
                        // 1, and a failure there is rethrown to the catch below.
                        if (index == candidates.size() - 1) {
                            throw e;
                        }
                        index++;
                    }
                }
                return false;
            } catch (IOException e) {
                queue.getReporter().reportError(strings[118], strings[106] + e.getClass().getName() + strings[122], DeviceInfo.describe(e));
                return false;
            } catch (NoSuchMethodException e) {
                queue.getReporter().reportError(strings[93], strings[103], DeviceInfo.describe(e));
                return false;
            } catch (IllegalAccessException e) {
                queue.getReporter().reportError(strings[84], strings[89], DeviceInfo.describe(e));
                return false;
            } catch (InvocationTargetException e) {
                queue.getReporter().reportError(strings[100], strings[124], DeviceInfo.describe(e));
                return false;
            } finally {
                file.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * The engine's last error, when present, is appended so the stored reason carries both parts.
     */
    private static synchronized void setPendingMessage(String message) {
        pendingMessage = message;
        if (engine != null && engine.getLastError() != null) {
            pendingMessage = pendingMessage + "" + engine.getLastError();
        }
        ApptimizeLog.debugLocal(strings[68], strings[69] + pendingMessage);
    }

    public static synchronized String getPendingMessage() {
        return pendingMessage;
    }

    /**
     * Each failing step stores its own reason and returns false, leaving hooksReady false.
     * Callbacks registered through the public methods stay ignored until this returns true.
     */
    public static synchronized boolean start(Context context, LoadQueue queue, boolean prepareFlag, String firstValue, String secondValue) {
        pendingMessage = null;
        if (isLollipop() && Config.lollipopDisabled) {
            setPendingMessage(strings[53]);
            return false;
        }
        preloadClasses();
        // Runs the full platform checks. When initialize runs just after, its own loadLibrary call
        // gets the cached result.
        if (!loadLibrary(context, queue, false)) {
            setPendingMessage(strings[51]);
            return false;
        }
        // A null firstValue skips extension registration entirely.
        if (firstValue != null) {
            initialize(queue, context, firstValue, secondValue);
        }
        if (engine == null || !engine.isAvailable()) {
            setPendingMessage(strings[55]);
            return false;
        }
        // The engine is released in finally whether prepare, the self-test or verify fails.
        // HookFinalizer.run is reached only when all three pass.
        try {
            if (!engine.prepare(context, prepareFlag)) {
                setPendingMessage(strings[54]);
                return false;
            }
            if (!runSelfTest()) {
                setPendingMessage(strings[56]);
                return false;
            }
            if (!engine.verify()) {
                setPendingMessage(strings[52]);
                return false;
            }
            HookFinalizer.run();
        } finally {
            engine.release();
        }
        hooksReady = true;
        return true;
    }

    /**
     * Does nothing unless file logging is enabled or the file exists. Each line is logged with a
     * running number from 0 and a 1 ms pause. When stopIteration is set, only the first line is
     * logged. Any exception is logged, not thrown.
     */
    public static void logFileContents(String path) {
        boolean stopAfterFirst = MethodCallback.stopIteration;
        if (Config.fileLoggingEnabled) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    ApptimizeLog.debugLocal(strings[8], strings[7]);
                    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                        int lineNumber = 0;
                        String line;
                        while ((line = reader.readLine()) != null) {
                            ApptimizeLog.debugLocal(strings[10], strings[11] + lineNumber++ + "" + line);
                            TimeUnit.MILLISECONDS.sleep(1L);
                            if (stopAfterFirst) {
                                break;
                            }
                        }
                    }
                    // Reached only after the file was read to the end, or after the first line
                    // when stopping early.
                    file.delete();
                    return;
                }
            } catch (Exception e) {
                ApptimizeLog.debugLocal(strings[6], strings[9] + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Loads classes by name ahead of native loading. All of them sit in one try, so the first
     * failure silently skips the rest.
     */
    private static void preloadClasses() {
        try {
            Class.forName(strings[162]);
            Class.forName(strings[148]);
            Class.forName(strings[165]);
            Class.forName(strings[140]);
            Class.forName(strings[141]);
            Class.forName(strings[164]);
            Class.forName(strings[139]);
            Class.forName(strings[146]);
            Class.forName(strings[161]);
            Class.forName(strings[150]);
            Class.forName(strings[143]);
            Class.forName(strings[155]);
            Class.forName(strings[142]);
            Class.forName(strings[156]);
            Class.forName(strings[144]);
            Class.forName(strings[160]);
            Class.forName(strings[151]);
            Class.forName(strings[166]);
            Class.forName(strings[152]);
            Class.forName(strings[154]);
            Class.forName(strings[157]);
            Class.forName(strings[158]);
            Class.forName(strings[153]);
            Class.forName(strings[145]);
            Class.forName(strings[147]);
            Class.forName(strings[159]);
            Class.forName(strings[149]);
            Class.forName(strings[163]);
            Class.forName(strings[138]);
        } catch (Exception e) {
        }
    }

    /**
     * When hooking is not active, this asks for a GC on Lollipop and later and clears
     * selfTestPassed.
     */
    static void invalidateIfInactive() {
        try {
            if (!isHookingActive()) {
                throw new Exception();
            }
        } catch (Exception e) {
            if (isLollipop()) {
                Runtime.getRuntime().gc();
            }
            selfTestPassed = false;
        }
    }

    // Hooks a few known methods, triggers them and checks that the callbacks fired.
    private static boolean runSelfTest() {
        try {
            // Calls addCallbackEntry directly because addCallback would refuse, since hooksReady
            // is still false during start.
            addCallbackEntry(SelfTestTarget.class.getDeclaredMethod("", String.class), new SelfTestCallback(), 1, false);
            int before = invocationCount.get();
            SelfTestTarget._access$300(strings[48]);
            // If the counter did not move, the direct call bypassed the hook. The target is then
            // invoked reflectively, which only logs.
            if (before == invocationCount.get()) {
                try {
                    Method target = SelfTestTarget.class.getDeclaredMethod("", String.class);
                    target.setAccessible(true);
                    target.invoke(null, strings[45]);
                    ApptimizeLog.debugLocal(strings[41], strings[42]);
                } catch (Exception e) {
                    ApptimizeLog.errorLocal(strings[40], strings[47], e);
                }
            }
            boolean runCalendarProbe = true;
            // On API 21–23, this hooks the change method, calls it, removes the callback and calls
            // it again. The probe below then runs only if stopIteration is set; on other API
            // levels it always runs.
            if (isApi21Or22() || isMarshmallow()) {
                Method changeMethod = GregorianCalendar.class.getDeclaredMethod(strings[50]);
                MethodCallback callback = addCallbackEntry(changeMethod, new GregorianChangeCallback(), 0, false);
                new GregorianCalendar().setGregorianChange(new Date());
                removeCallbackIfReady(changeMethod, callback);
                new GregorianCalendar().setGregorianChange(new Date());
                runCalendarProbe = MethodCallback.stopIteration;
            }
            if (runCalendarProbe) {
                Method probeMethod = GregorianCalendar.class.getDeclaredMethod(strings[44], int.class, int.class);
                Method triggerMethod = GregorianCalendar.class.getDeclaredMethod(strings[49]);
                if (probeMethod != null && triggerMethod != null) {
                    MethodCallback callback = addCallbackEntry(probeMethod, new CalendarProbeCallback(), 0, false);
                    try {
                        // The original accessibility flags are saved here and restored after both
                        // trigger calls.
                        boolean triggerAccessible = triggerMethod.isAccessible();
                        boolean probeAccessible = probeMethod.isAccessible();
                        triggerMethod.setAccessible(true);
                        probeMethod.setAccessible(true);
                        triggerMethod.invoke(new GregorianCalendar());
                        // The callback is removed between the two trigger calls, so the second
                        // call runs with this callback no longer registered.
                        removeCallbackIfReady(probeMethod, callback);
                        triggerMethod.invoke(new GregorianCalendar());
                        triggerMethod.setAccessible(triggerAccessible);
                        probeMethod.setAccessible(probeAccessible);
                    } catch (Exception e) {
                        selfTestPassed = false;
                    }
                }
            }
            if (!selfTestPassed) {
                return false;
            }
            // Passing needs selfTestPassed and both probe flags. The code that sets them is the
            // callbacks' own.
            return firstProbeHit && secondProbeHit;
        } catch (AssertionError | NoSuchMethodException e) {
            ApptimizeLog.errorLocal(strings[43], strings[46], e);
            return false;
        }
    }

    /**
     * extensionAttempted is set before any check, so even an early return makes later calls
     * no-ops.
     */
    public static synchronized void initialize(LoadQueue queue, Context context, String firstValue, String secondValue) {
        if (extensionAttempted) {
            return;
        }
        extensionAttempted = true;
        try {
            // If that class is already present, the native load and registration are skipped.
            if (Class.forName(strings[71]) != null) {
                ApptimizeLog.debugLocal(strings[74], strings[73]);
                return;
            }
        } catch (ClassNotFoundException e) {
        }
        if (!loadLibrary(context, queue, true)) {
            ApptimizeLog.debugLocal(strings[72], strings[70]);
            return;
        }
        extensionRegistered = registerExtension(queue, firstValue, secondValue);
    }

    /**
     * Invokes a static (String, String) method that returns a Boolean. Each kind of reflection
     * failure is reported separately and counts as false.
     */
    private static boolean registerExtension(LoadQueue queue, String firstValue, String secondValue) {
        try {
            boolean result = (Boolean) loadedClass.getMethod(strings[66], String.class, String.class).invoke(null, firstValue, secondValue);
            ApptimizeLog.debugLocal(strings[58], strings[59] + result + strings[63] + firstValue + strings[67] + secondValue);
            return result;
        } catch (NoSuchMethodException e) {
            queue.getReporter().reportError(strings[60], strings[64], DeviceInfo.describe(e));
            return false;
        } catch (IllegalAccessException e) {
            queue.getReporter().reportError(strings[61], strings[65], DeviceInfo.describe(e));
            return false;
        } catch (InvocationTargetException e) {
            queue.getReporter().reportError(strings[62], strings[57], DeviceInfo.describe(e));
            return false;
        }
    }

    /**
     * Uses -1 as the code when no specific code is given.
     */
    public static void reportStatusDefault() {
        if (Config.statusReportingEnabled) {
            reportStatus(-1);
        }
    }

    /**
     * Posts an event and logs the current stack trace before calling into the loaded class. Any
     * exception from that call is logged, not thrown.
     */
    public static void reportStatus(int code) {
        if (Config.statusReportingEnabled) {
            InternalEvents.post(new StackTraceEvent());
            ApptimizeLog.errorForced(strings[22], strings[23] + Log.getStackTraceString(new Throwable()));
            try {
                loadedClass.getMethod(strings[21], int.class).invoke(null, code);
            } catch (Exception e) {
                ApptimizeLog.errorForced(strings[20], strings[19] + e);
            }
        }
    }

    /**
     * A zero guard registers the callback. The engine hooks the method only on its first
     * registration, and only if a replacement has not already hooked it. A null engine still
     * records the callback. The same callback added twice is stored twice and runs twice. A
     * non-zero guard stores nothing, flips GuardState.toggled and still returns the callback.
     */
    static synchronized MethodCallback addCallbackEntry(Method method, MethodCallback callback, int argumentCount, boolean flag) {
        int guard = MethodCallback.branchState;
        boolean registered = callbacks.containsKey(method);
        if (guard == 0) {
            if (!registered) {
                if (engine != null && !replacements.containsKey(method)) {
                    engine.hook(method, argumentCount, flag);
                }
                callbacks.put(method, new CopyOnWriteArrayList<>());
            }
            callbacks.get(method).add(callback);
            return callback;
        }
        GuardState.toggled = !GuardState.toggled;
        return callback;
    }

    /**
     * Ignored until start has succeeded and hooking is active. It passes an argument count of 0 to
     * the engine.
     */
    public static synchronized void addCallback(Method method, MethodCallback callback) {
        if (!isHookingActive()) {
            return;
        }
        addCallbackEntry(method, callback, 0, false);
    }

    /**
     * Removes one occurrence. On API 23 and below, an empty list stays in the map and the method
     * stays hooked. Later levels drop the entry and unhook it unless a replacement still needs the
     * hook.
     */
    static synchronized void removeCallback(Method method, MethodCallback callback) {
        CopyOnWriteArrayList<MethodCallback> list = callbacks.get(method);
        if (list == null) {
            return;
        }
        list.remove(callback);
        if (list.size() != 0) {
            return;
        }
        if (isPreNougat()) {
            return;
        }
        callbacks.remove(method);
        if (engine == null) {
            return;
        }
        if (replacements.containsKey(method)) {
            return;
        }
        engine.unhook(method);
    }

    public static synchronized void removeCallbackIfReady(Method method, MethodCallback callback) {
        if (!isHookingActive()) {
            return;
        }
        removeCallback(method, callback);
    }

    /**
     * The parameter count is passed to the engine. For example, m(int, String) passes 2, and more
     * than seven parameters is rejected.
     */
    public static synchronized void addCallbackChecked(Method method, MethodCallback callback) {
        if (!isHookingActive()) {
            return;
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 7) {
            throw new IllegalArgumentException(strings[39]);
        }
        addCallbackEntry(method, callback, parameterTypes.length, false);
    }

    /**
     * Only the first callback for a method is kept; later ones for that method are dropped.
     */
    public static synchronized void addCallbackIfAbsent(Method method, MethodCallback callback) {
        if (!callbacks.containsKey(method)) {
            addCallback(method, callback);
        }
    }

    public static synchronized void registerCallback(Method method, MethodCallback callback) {
        if (!callbacks.containsKey(method)) {
            addCallbackChecked(method, callback);
        }
    }

    /**
     * A missing method gives false. Any other exception, checked or not, is rethrown unchanged
     * through sneakyThrow.
     */
    public static boolean addCallbackByName(MethodCallback callback, Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            addCallbackChecked(MethodLookup.findMethod(type, name, parameterTypes), callback);
            return true;
        } catch (Exception e) {
            if (e instanceof NoSuchMethodException) {
                return false;
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Recurses up the superclass chain until it reaches null, covering every overload with this
     * name. When stopIteration is set, only the first declared method of each class is examined.
     */
    public static void addCallbackToHierarchy(Class<?> type, String name, MethodCallback callback) {
        boolean stopAfterFirst = MethodCallback.stopIteration;
        if (type == null) {
            return;
        }
        Method[] declaredMethods = type.getDeclaredMethods();
        int length = declaredMethods.length;
        int index = 0;
        while (index < length) {
            Method method = declaredMethods[index];
            if (method.getName().equals(name)) {
                addCallbackIfAbsent(method, callback);
            }
            index++;
            if (stopAfterFirst) {
                break;
            }
        }
        addCallbackToHierarchy(type.getSuperclass(), name, callback);
    }

    /**
     * Hooks the method only if neither map already holds it, and replaces any earlier hook for the
     * same method. When GuardState.toggled is set, branchState becomes guard + 1, for example 0
     * becomes 1. After that, loadLibrary and addCallbackEntry take their guarded paths.
     */
    static synchronized void registerReplacement(Method method, ReplacementHook hook) {
        int guard = MethodCallback.branchState;
        if (guard == 0) {
            if (engine != null && !replacements.containsKey(method) && !callbacks.containsKey(method)) {
                engine.hook(method, 0, false);
            }
            replacements.put(method, hook);
        }
        if (GuardState.toggled) {
            guard++;
            MethodCallback.branchState = guard;
        }
    }

    public static Object dispatchInvocation(Object target, Method method, Object result, Object... arguments) {
        // Counted before the View check, so suppressed calls still move the self-test counter.
        invocationCount.incrementAndGet();
        if (viewsSuppressed && target instanceof View) {
            return result;
        }
        activeCalls.increment();
        try {
            return Dispatcher.dispatch(strings[26], result, new MethodInvocation(method, target, arguments, result), false);
        } finally {
            activeCalls.decrement();
        }
    }

    /**
     * Both maps are read under the lock, but callbacks run outside it on the copy-on-write
     * snapshot. This lets a callback add or remove registrations without blocking or breaking the
     * iteration.
     */
    static Object invokeCallbacks(Object target, Method method, Object result, Object[] arguments) {
        boolean stopAfterFirst = MethodCallback.stopIteration;
        if (Cache.tracer != null) {
            Cache.tracer.begin(method, arguments.length);
        }
        try {
            ReplacementHook hook;
            CopyOnWriteArrayList<MethodCallback> list;
            synchronized (HookRegistry.class) {
                hook = replacements.get(method);
                list = callbacks.get(method);
            }
            // A replacement returns its own value, and no callback runs.
            if (hook != null) {
                return hook.replace(method, target, result);
            }
            if (list != null) {
                Iterator<MethodCallback> iterator = list.iterator();
                // When stopIteration is set, only the first callback runs.
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    iterator.next().invokeAfter(method, target, arguments, result);
                } while (!stopAfterFirst);
            }
            // Without a replacement, the caller always gets back the result it passed in.
            return result;
        } finally {
            // end is paired with begin in finally, so the trace closes on exceptions too.
            if (Cache.tracer != null) {
                Cache.tracer.end();
            }
        }
    }

    static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The first matching rule decides the result, and every positive rule tracks an
     * incompatible-device event. Known devices count only when EnvironmentCheck reports them
     * incompatible. The last two manufacturer prefixes apply only on API 24–25.
     */
    static boolean isIncompatiblePlatform(LoadQueue queue) {
        if (isAboveApi29()) {
            return logAndReport(queue, true, strings[135]);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // On API 23 and later, a non-zero value in a Build.VERSION field read by name
                // marks the device incompatible. A failure to read it counts as incompatible too.
                if (Build.VERSION.class.getField(strings[134]).getInt(null) != 0) {
                    return logAndReport(queue, true, strings[133]);
                }
            } catch (Exception e) {
                return logAndReport(queue, true, strings[130]);
            }
        }
        if (isKnownDevice()) {
            return logAndReport(queue, !EnvironmentCheck.isCompatible(), strings[132]);
        }
        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[136])) {
            return logAndReport(queue, true, strings[129]);
        }
        if (!isNougat()) {
            return false;
        }
        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[128])
                || Build.MANUFACTURER.toLowerCase().startsWith(strings[131])) {
            return logAndReport(queue, true, strings[129]);
        }
        return false;
    }

    /**
     * Returns its flag so callers can return the call directly. Logging and tracking happen only
     * when it is true.
     */
    private static boolean logAndReport(LoadQueue queue, boolean report, String reason) {
        if (report) {
            ApptimizeLog.debugLocal(strings[36], strings[35] + reason);
            queue.getReporter().trackEvent(EventType.INCOMPATIBLE_DEVICE, new ReportPayload(reason));
        }
        return report;
    }

    /**
     * The manufacturer must start with the prefix, and the lowercased model must contain any of
     * the six substrings.
     */
    public static boolean isKnownOemDevice() {
        String model = Build.MODEL.toLowerCase();
        if (!Build.MANUFACTURER.toLowerCase().startsWith(strings[16])) {
            return false;
        }
        if (model.contains(strings[17])) {
            return true;
        }
        if (model.contains(strings[15])) {
            return true;
        }
        if (model.contains(strings[18])) {
            return true;
        }
        if (model.contains(strings[12])) {
            return true;
        }
        if (model.contains(strings[13])) {
            return true;
        }
        if (model.contains(strings[14])) {
            return true;
        }
        return false;
    }

    public static boolean isKnownDevice() {
        return isSpecialModel() || isKnownOemDevice();
    }

    /**
     * Unlike isKnownOemDevice, the manufacturer must match exactly, and five model substrings are
     * checked.
     */
    public static boolean isSpecialModel() {
        String model = Build.MODEL.toLowerCase();
        if (!Build.MANUFACTURER.toLowerCase().equals(strings[0])) {
            return false;
        }
        if (model.contains(strings[2])) {
            return true;
        }
        if (model.contains(strings[4])) {
            return true;
        }
        if (model.contains(strings[3])) {
            return true;
        }
        if (model.contains(strings[5])) {
            return true;
        }
        if (model.contains(strings[1])) {
            return true;
        }
        return false;
    }

    static boolean isApi21Or22() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    /**
     * True for API 23 and below.
     */
    static boolean isPreNougat() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    static boolean isNougat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    static boolean isOreo() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    public static boolean isPie() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * True from API 29 on.
     */
    public static boolean isAboveApi28() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * True from API 30 on.
     */
    static boolean isAboveApi29() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    // Writes the decoded jar to the cache once and loads a class from it through a class loader looked up by name.
    private static Class<?> loadDexClass(Context context, String encodedJar, String cacheName) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // A relaxed policy is used only on API 26 and later. The saved policy is restored in
        // finally on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StrictMode.setThreadPolicy(ThreadPolicies.relaxed());
        }
        try {
            byte[] jarBytes = Base64Codec.decode(encodedJar);
            File file = new File(context.getCacheDir(), strings[32] + cacheName + strings[30]);
            Object loader = file;
            if (MethodCallback.branchState == 0) {
                // An existing cache file is reused as is, so the jar is written at most once per
                // cache name.
                if (!file.exists()) {
                    // The jar is written to a temp file and then renamed, so the final name
                    // appears only after the stream is closed.
                    File tempFile = File.createTempFile(strings[27], strings[34], context.getCacheDir());
                    JarOutputStream stream = new JarOutputStream(new FileOutputStream(tempFile));
                    stream.putNextEntry(new JarEntry(strings[29]));
                    stream.write(jarBytes);
                    stream.closeEntry();
                    stream.close();
                    tempFile.renameTo(file);
                }
                // The loader is built by class name, with the jar path, the cache directory, null
                // and this class's loader as parent.
                loader = Class.forName(strings[31])
                        .getConstructor(String.class, String.class, String.class, ClassLoader.class)
                        .newInstance(file.getPath(), context.getCacheDir().getAbsolutePath(), null,
                                HookRegistry.class.getClassLoader());
            }
            // Asks the loader for one class by name. Any reflection or I/O failure above returns
            // null instead of throwing.
            return (Class<?>) loader.getClass().getMethod(strings[33], String.class).invoke(loader, strings[28]);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    static String getTag() {
        return strings[137];
    }

    public static boolean isEngineAvailable() {
        // False when no engine was ever created.
        return engine != null ? engine.isAvailable() : false;
    }

    public static void releaseEngine() {
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * The cast to T is erased, so checked exceptions escape without being declared. The
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
