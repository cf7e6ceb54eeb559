/*
 * Runtime context shared across the SDK. It holds the app's Android context, key, options,
 * environment and session id, and owns one background executor and one timer factory. Version info
 * and event ids are derived from these fields. Subclasses supply the bridge, store and reporter,
 * and getRuntime and getIds both return this same object.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

abstract class ParseContext {
    Context context;
    String appKey;
    ApptimizeOptions options;
    Environment environment;
    int sessionId;
    final BackgroundExecutors taskRunner = new BackgroundExecutors();
    final TimerFactory timerFactory = new TimerFactory();

    abstract ProcessBridge getBridge();

    abstract RunState getStore();

    abstract DiagnosticsReporter getReporter();

    BackgroundExecutors getTaskRunner() {
        return taskRunner;
    }

    ApptimizeOptions getConfig() {
        return options;
    }

    TimerFactory getTimerFactory() {
        return timerFactory;
    }

    ParseContext getRuntime() {
        return this;
    }

    String getVersionName() {
        return Capabilities.getVersionName(context);
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Always posts to the main thread's looper, whatever thread kind is asked for.
     */
    void post(ThreadKind thread, ApptimizeTask task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // the ids stamped on events
    ParseContext getIds() {
        return this;
    }

    long getAppId() {
        // The app id is the app key's String hash widened to long, so it stays in int range.
        // appKey must be set before this is called.
        return appKey.hashCode();
    }

    long getSessionId() {
        return sessionId;
    }

    long getOutcomeId() {
        // The outcome id is 0 before an environment exists, and after that it is the environment's
        // current checksum.
        return environment != null ? environment.getChecksum() : 0;
    }
}
