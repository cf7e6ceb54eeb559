/*
 * Collects device, package and process facts for the rest of the library, mostly as static lookups
 * against Build, PackageManager and ActivityManager. Fixed text comes from a string table that is
 * rebuilt once at class load, so every other static initializer and method depends on strings
 * being set first. Several answers (debuggable flag, CPU ABI, first-install and version-change
 * flags) are computed on first use and then kept in static fields. Package lookups all go through
 * getPackageInfo, which callers guard against both NameNotFoundException and RuntimeException.
 * Preference reads and writes go through PreferenceStore, while main-thread work goes through
 * runOnMainThread.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Capabilities {
  // Encoded string table, decoded once when the class is loaded
  static final String[] strings = decodeStrings(new String[] {
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
  });

  // Resolves to "Capabilities", the simple name of this class.
  public static final String TAG = Capabilities.class.getSimpleName();

  // Null means checkVersion has not run yet; checkVersion sets this and versionChanged together.
  private static Boolean firstInstall = null;
  private static Boolean versionChanged = null;
  // Null until isDebuggable first runs; after that the cached answer is returned without
  // rechecking the package.
  private static Boolean debuggable = null;
  // A certificate subject must contain all of these entries, not just one, for computeDebuggable
  // to return true.
  private static final Set<String> signatureKeywords = new HashSet<>(Arrays.asList(strings[55], strings[54], strings[53]));

  // Cached by getCpuAbi without locking; concurrent first calls simply compute the same value
  // twice.
  private static String cpuAbi = null;

  // Reverses the XOR applied to each entry of the string table
  private static String[] decodeStrings(String[] encoded) {
    // Each entry is rewritten in place, and the same array is returned and stored as strings.
    for (int i = 0; i < encoded.length; i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        // Each character is XORed with a key value chosen by its position, so applying the same
        // step twice gives back the input.
        chars[j] = (char) (chars[j] ^ keyChar(j));
      }
      // Interning lets these strings share one instance with equal string literals.
      encoded[i] = new String(chars).intern();
    }
    return encoded;
  }

  private static int keyChar(int index) {
    // The key repeats every five characters: positions 0, 5, 10 use the first value, positions 1,
    // 6, 11 the second, and so on.
    switch (index % 5) {
      case 0:
        return 65;
      case 1:
        return 68;
      case 2:
        return 22;
      case 3:
        return 90;
      default:
        return 84;
    }
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  public static boolean hasWindowFocus(Context context) {
    Activity activity = findActivity(context);
    return activity != null && activity.hasWindowFocus();
  }

  /**
   * Finds the activity behind the given context, falling back to the first activity
   * of the current activity thread that is not paused.
   *
   * @param context context used to find activity
   * @return the activity if found, or null
   */
  public static Activity findActivity(Context context) {

    Activity activity = null;

    // Only one level of ContextWrapper is unwrapped; a wrapper around another wrapper falls
    // through to the reflective search.
    if (context instanceof Activity) {
      activity = (Activity) context;
    } else if (context instanceof ContextWrapper) {
      Context possibleActivity = ((ContextWrapper) context).getBaseContext();
      if (possibleActivity instanceof Activity) {
        activity = (Activity) possibleActivity;
      }
    }

    if (activity != null) {
      return activity;
    }

    // Each time the engine check passes, the finally block releases it, whether the search
    // returns, fails or finds nothing.
    if (HookRegistry.isEngineAvailable()) {
      try {
        Class<?> activityThreadClass = Class.forName(strings[46]);
        Object currentActivityThread = activityThreadClass.getMethod(strings[49]).invoke(null);

        Field activitiesField = activityThreadClass.getDeclaredField(strings[47]);
        activitiesField.setAccessible(true);
        Object activities = activitiesField.get(currentActivityThread);

        if (activities == null) {
          return null;
        }

        // Returns the first record whose paused field is false, in the map's iteration order; if
        // every record is paused the loop ends and null is returned.
        for (Object activityRecord : ((Map) activities).values()) {
          Class activityRecordClass = activityRecord.getClass();
          Field pausedField = activityRecordClass.getDeclaredField(strings[52]);
          pausedField.setAccessible(true);
          if (!pausedField.getBoolean(activityRecord)) {
            Field activityField = activityRecordClass.getDeclaredField(strings[50]);
            activityField.setAccessible(true);
            return (Activity) activityField.get(activityRecord);
          }
        }
      } catch (ClassNotFoundException e) {
        ApptimizeLog.errorLocal(TAG, strings[44], e);
      } catch (IllegalAccessException e) {
        ApptimizeLog.errorLocal(TAG, strings[41], e);
      } catch (InvocationTargetException e) {
        ApptimizeLog.errorLocal(TAG, strings[45], e);
      } catch (NoSuchFieldException e) {
        ApptimizeLog.errorLocal(TAG, strings[48], e);
      } catch (NoSuchMethodException e) {
        ApptimizeLog.errorLocal(TAG, strings[51], e);
      } catch (ClassCastException e) {
        ApptimizeLog.errorLocal(TAG, strings[42], e);
      } catch (NullPointerException e) {
        ApptimizeLog.errorLocal(TAG, strings[43], e);
      } catch (Exception e) {
        // Any other failure is logged and also ends in null, so callers only ever see an activity
        // or null.
        ApptimizeLog.errorLocal(TAG, strings[40], e);
      } finally {
        HookRegistry.releaseEngine();
      }
    }

    return null;
  }

  /**
   * Returns whether the app is debuggable or signed with a certificate whose subject
   * holds all signature keywords. The result is computed once and cached.
   */
  public static synchronized boolean isDebuggable(Context context, ParseContext parseContext) {
    // The method is synchronized, so concurrent first calls compute the result only once.
    if (null == debuggable) {
      debuggable = computeDebuggable(context, parseContext);
    }
    return debuggable;
  }

  @SuppressWarnings("PMD.AvoidInstanceofChecks")
  private static boolean computeDebuggable(Context context, ParseContext parseContext) {
    // A debuggable flag on the running application wins at once, with no certificate work.
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      return true;
    }
    PackageInfo packageInfo;
    try {
      // A failed lookup, including the forced failure from getPackageInfo, is logged and treated
      // as not debuggable.
      packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.warningWithCause(TAG, strings[2], e);
      return false;
    }
    CertificateFactory cf;
    try {
      cf = CertificateFactory.getInstance(strings[3]);
    } catch (CertificateException e) {
      ApptimizeLog.warningWithCause(TAG, strings[5], e);
      return false;
    }
    // Certificates are checked in order; one that fails to parse is logged and skipped, and the
    // loop continues with the next.
    for (Signature signature : packageInfo.signatures) {
      try {
        X509Certificate certificate = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(signature.toByteArray()));

        final String principal = certificate.getSubjectX500Principal().getName();
        String[] subjectParts = principal.split("");
        Set<String> keywordSet = new HashSet<>(Arrays.asList(subjectParts));
        if (keywordSet.containsAll(signatureKeywords)) {
          return true;
        }
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && parseContext != null) {
          parseContext.getReporter().send(MessageKind.CERTIFICATE, new CertificateMessage(certificate));
        }
      } catch (java.security.cert.CertificateException e) {
        ApptimizeLog.warning(TAG, Capabilities.strings[4], e);
      }
    }
    return false;
  }

  // With no configured name, applicationKey must have at least six characters, or substring
  // throws.
  public static String getDeviceName(ApptimizeOptions options, final String applicationKey) {
    // If a device name is set, just use that
    if (options.getDeviceName() != null) {
      return options.getDeviceName();
    }

    // Otherwise, use device model and append the first six characters of the app key
    return Build.MODEL + " " + applicationKey.substring(0, 6);
  }

  // Builds a five-field object: two fixed values, the OS release, the hasDevEffects flag and the
  // app version name from getVersionName.
  public static JSONObject buildDeviceInfo(Context context, final boolean hasDevEffects) throws
      JSONException {
    JSONObject rootObject = new JSONObject();
    rootObject.put(strings[30], strings[31]);
    rootObject.put(strings[28], strings[33]);
    rootObject.put(strings[34], Build.VERSION.RELEASE);
    rootObject.put(strings[32], hasDevEffects);
    rootObject.put(strings[29], getVersionName(context));
    return rootObject;
  }

  public static String getCpuAbi() {
    if (null != cpuAbi) {
      return cpuAbi;
    }
    // Before Lollipop only Build.CPU_ABI exists; from Lollipop on the first entry of
    // SUPPORTED_ABIS is the device's preferred ABI.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cpuAbi = Build.CPU_ABI;
    } else {
      cpuAbi = Build.SUPPORTED_ABIS[0];
    }
    return cpuAbi;
  }

  // True only when the ABI has the strings[23] prefix, is not exactly strings[24], and isX86Abi is
  // false.
  public static boolean isEmulator() {
    String abi = Capabilities.getCpuAbi();
    if (!abi.startsWith(strings[23])) {
      return false;
    }
    if (abi.equals(strings[24])) {
      return false;
    }
    return !isX86Abi();
  }

  public static boolean isX86Abi() {
    String abi = Capabilities.getCpuAbi();
    return (abi.equals(strings[14]) || abi.startsWith(strings[15]));
  }

  @SuppressWarnings("PMD.AvoidInstanceofChecks")
  public static boolean hasAbiSuffix() {
    String abi = getCpuAbi();
    return abi.endsWith(strings[27]);
  }

  public static boolean isPrimaryAbi() {
    String abi = Capabilities.getCpuAbi();
    return abi.equals(strings[6]);
  }

  private static ClipData getClipData(Context context) {
    // When isAboveApi28 is true the clipboard is never read and callers get null.
    if (HookRegistry.isAboveApi28()) {
      return null;
    }
    // On the main thread the clipboard is read directly; a missing service or a SecurityException
    // is logged, and a NullPointerException is swallowed. All three give null.
    if (isMainThread()) {
      try {
        ClipboardManager clipboard
                = (ClipboardManager) context.getSystemService(strings[10]);
        if (clipboard == null) {
          ApptimizeLog.warningForced(TAG, strings[12]);
          return null;
        }
        return clipboard.getPrimaryClip();
      } catch (SecurityException e) {
        ApptimizeLog.warningForced(TAG, strings[11]);
      } catch (NullPointerException e) {
      }
      return null;
    } else {
      // Off the main thread a ClipDataThread gets the shared reference, and the caller blocks in
      // join until that thread ends.
      final AtomicReference<ClipData> clip = new AtomicReference<>(null);
      Thread thread = new ClipDataThread(context, clip);
      thread.start();
      try {
        thread.join();
      } catch (InterruptedException e) {
        ApptimizeLog.warning(TAG, strings[13]);
        // Restores the interrupt flag that catching InterruptedException cleared, so code further
        // up can still see the interruption.
        Thread.currentThread().interrupt();
        return null;
      }
      return clip.get();
    }
  }

  public static String getClipboardText(Context context) {
    ClipData clipData = getClipData(context);
    if (clipData == null || clipData.getItemCount() == 0) {
      ApptimizeLog.verboseForced(TAG, strings[26]);
      return null;
    }
    // Only the first clip item is read; non-text items give a null text and so a null result.
    CharSequence charSequence = clipData.getItemAt(0).getText();
    if (charSequence == null) {
      return null;
    }
    return charSequence.toString();
  }

  public static boolean isCurrentProcess(final Context context) {
    try {
      PackageInfo packageInfo = getPackageInfo(context, 0);
      // Compares the app's default process name with this process's name; if getCurrentProcessName
      // cannot find one it returns "", so this gives false.
      return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.errorForced(TAG, strings[36]);
    }
    return false;
  }

  public static boolean hasOtherProcessActivity(Context context) {
    try {
      PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
      // If activities is null the loop throws NullPointerException, which the RuntimeException
      // catch turns into true.
      for (ActivityInfo activityInfo : packageInfo.activities) {
        if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
          return true;
        }
      }
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.errorForced(TAG, strings[20]);
      // Failure answers true, so callers assume another process may exist when the package cannot
      // be read.
      return true;
    }
    return false;
  }

  public static String getCurrentProcessName(final Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[7]);
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if (processes == null) {
      ApptimizeLog.warningForced(TAG, strings[9]);
      return "";
    }
    // Matches this process by pid against the running list; "" is returned if the list is null or
    // has no match.
    for (ActivityManager.RunningAppProcessInfo info : processes) {
      if (info.pid == android.os.Process.myPid()) {
        return info.processName;
      }
    }
    // Really shouldn't be here...
    ApptimizeLog.warningForced(TAG, strings[8]);
    return "";
  }

  public static String getServiceProcessName(Context context, String name) {
    try {
      PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
      // Both a null package info and a null services array skip the search and fall through to the
      // not-found warning and "".
      if (packageInfo != null && null != packageInfo.services) {
        for (ServiceInfo serviceInfo : packageInfo.services) {
          if (null != serviceInfo.name && serviceInfo.name.equals(name)) {
            return serviceInfo.processName;
          }
        }
      }
      ApptimizeLog.warningForced(TAG, strings[39] + name + strings[38]);
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.errorForced(TAG, strings[37]);
    }
    return "";
  }

  public static String getVersionName(Context context) {
    try {
      PackageInfo pInfo = getPackageInfo(context, 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.error(TAG, strings[22], e);
      // On failure a fixed fallback replaces the version name; on success the value is whatever
      // the package declares, which may be null.
      return strings[21];
    }
  }

  public static String getDeviceDisplayName() {
    String manufacturer = Build.MANUFACTURER;
    // Only the first character is capitalised, so "samsung" becomes "Samsung"; a manufacturer
    // starting with a non-lowercase letter is used unchanged.
    if (Character.isLowerCase(manufacturer.charAt(0))) {
      manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
    }
    return manufacturer + " " + Build.MODEL;
  }

  public static String getSdkVersion() {
    return Integer.toString(Build.VERSION.SDK_INT);
  }

  public static boolean isExplicitlyEnabled(Activity currentActivity) {
    return (null != currentActivity)
            && currentActivity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
  }

  //--- Helpers ---

  public static void runOnMainThread(final ApptimizeTask task) {
    // Tasks are always wrapped in DispatchingRunnable, whichever path runs them.
    final Runnable wrapped = new DispatchingRunnable(task);
    if (mainHandler != null) {
      mainHandler.post(wrapped);
    } else {
      BackgroundExecutors.executor.submit(wrapped);
    }
  }

  // Static fields initialise in textual order, so strings is ready before this runs, and all of
  // them are ready before any static method can be called from outside.
  private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

  public static File getStorageDir(Context context) {
    File mediaStorageDir = null;
    // StrictMode disk-write checks are relaxed only for this block; the earlier policy is restored
    // in finally even if mkdirs throws.
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
    try {
      // If getExternalFilesDir returns null, the File(File, String) constructor treats the child
      // as a path on its own, which gives a relative path.
      mediaStorageDir = new File(context.getExternalFilesDir(null), strings[25]);
      mediaStorageDir.mkdirs();
    } finally {
      StrictMode.setThreadPolicy(old);
    }
    return mediaStorageDir;
  }

  public static void setTrafficStatsTag() {
    int id = (int) Thread.currentThread().getId();
    // Moves ids out of the range -256 to -1 by steps of 100; for example, -250 becomes -150, then
    // -50, then 50, which is then used as the tag.
    while (id >= -256 && id <= -1) {
      id += 100;
    }
    TrafficStats.setThreadStatsTag(id);
  }

  // Puts the delimiter only between items: ["a","b","c"] with "," gives "a,b,c", and an empty
  // collection gives "".
  public static String joinStrings(final Collection<String> values, final String delimiter) {
    StringBuilder builder = new StringBuilder();
    for (Iterator itr = values.iterator(); itr.hasNext(); ) {
      builder.append((String) itr.next());
      if (itr.hasNext()) {
        builder.append(delimiter);
      }
    }

    return builder.toString();
  }

  public static Date toDate(Long timestamp) {
    // A null timestamp maps to the epoch, 0 milliseconds, instead of throwing on unboxing.
    return new Date(timestamp != null ? timestamp : 0L);
  }

  public static PackageInfo getPackageInfo(Context context,
                                            int flags) throws PackageManager.NameNotFoundException {
    // When packageInfoFailureCountdown is positive it drops by one per call, and the call that
    // brings it to zero throws. For example, with a value of 3 the third call throws and later
    // calls work normally.
    if (Config.packageInfoFailureCountdown > 0) {
      Config.packageInfoFailureCountdown--;
      if (0 == Config.packageInfoFailureCountdown) {
        ApptimizeLog.debugLocal(TAG, strings[1]);
        throw new RuntimeException(strings[0]);
      }
    }

    return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
  }

  public static boolean isFirstInstall(final Context context, ParseContext parseContext) {
    if (null == firstInstall) {
      checkVersion(context, parseContext);
    }

    // checkVersion always sets both flags before it can return, so this unboxing cannot see null.
    return firstInstall;
  }

  public static boolean hasVersionChanged(final Context context, ParseContext parseContext) {
    if (null == versionChanged) {
      checkVersion(context, parseContext);
    }

    return versionChanged;
  }

  public static String getCachedValue(Context context, ParseContext parseContext) {
    final Context appContext = context.getApplicationContext();

    final AtomicReference<String> cached = new AtomicReference<String>(null);
    // The stored preference is used when present; otherwise CachedValueTask gets the same
    // reference.
    cached.set(PreferenceStore.getInstance().getString(appContext, strings[16], null));
    if (null == cached.get()) {
      PreferenceStore.getInstance().execute(appContext, new CachedValueTask(cached));
    }
    // Returns whatever the reference holds once execute returns, so it shows the task's value only
    // if the task has set it by then.
    return cached.get();
  }

  private static void checkVersion(final Context context, ParseContext parseContext) {
    // Both flags are set false first, so a failed package lookup leaves them false, not null, and
    // the check is not repeated.
    firstInstall = false;
    versionChanged = false;

    PackageInfo pInfo;
    try {
      pInfo = getPackageInfo(context, 0);
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      ApptimizeLog.error(TAG, strings[19], e);
      return;
    }

    // The key joins version name and code, for example "2.1 21", so a change in either one counts
    // as a new version.
    String currentVersion = pInfo.versionName + " " + pInfo.versionCode;
    String lastVersion
            = PreferenceStore.getInstance().getString(context, strings[17], null);

    // With no stored version this is a first install, and it also counts as a version change
    // below.
    firstInstall = (null == lastVersion);
    if (null != lastVersion && currentVersion.equals(lastVersion)) {
      return;
    }

    versionChanged = true;
    // The new version string is stored only when it differs from the last one or none was stored.
    PreferenceStore.getInstance().putString(context, strings[18], currentVersion);
  }

  public static String getStoredId(Context context) {
    return PreferenceStore.getInstance().getString(context, strings[35], null);
  }

  public static void storeId(Context context, String id) {
    // The write goes through PreferenceStore.execute as a StoredIdWriter task instead of calling
    // putString directly.
    PreferenceStore.getInstance().execute(context, new StoredIdWriter(id));
  }
}
