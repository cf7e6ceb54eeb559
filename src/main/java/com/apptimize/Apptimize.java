/*
 * Public entry point of the SDK. setup posts start to the EventBus; start builds the LoadQueue,
 * preferences, ExperimentCache and Environment, then wires settings, downloader, sync, event
 * tracking, the tracker, image loading, the view engine and lifecycle tracking in a fixed order
 * before running StartupTask. Read calls go through Dispatcher.dispatch with a fetch object and a
 * default value, while writes and listener registration go through Dispatcher.post or the
 * EventBus. The static fields hold the state these calls share.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;

import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();

    /**
     * Code that reads core checks it for null first, because the public calls can arrive before it
     * holds a value.
     */
    static Environment core;
    static ModuleController controller;
    /**
     * Set by start to the ExperimentCache it builds; disable() sets its enabled flag, and
     * AnonymousUserIdTask calls its log method.
     */
    static ExperimentCache guard;
    static SessionTracker sessionManager;
    /**
     * Read only by start: it is passed negated to SamplingGate, as the sending-disabled flag to
     * SessionTracker, and directly to ApptimizeTracker.
     */
    static boolean offline;
    /**
     * Set by onLoggingEnabled and handed to ExperimentCache when start builds it, so it affects
     * the cache only if it is set before start runs.
     */
    static boolean debugLogging;

    public static void setup(Context context, final String appKey, final ApptimizeOptions options) {
        // Prefers the application context, which lives longer than any single activity, and falls
        // back to the given context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EventBus.start();
        // The startup work runs as an EventBus task rather than on the caller's thread, and null
        // options are replaced there by a default ApptimizeOptions.
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                start(appContext, appKey, options != null ? options : new ApptimizeOptions());
            }
        });
        // When setup is called from an activity after core and its lifecycle manager exist, that
        // activity's resume is replayed to the lifecycle manager.
        if (context instanceof Activity && core != null && core.lifecycle != null) {
            core.lifecycle.replayResumed((Activity) context);
        }
    }

    // Runs on the SDK thread.
    static void start(Context context, String appKey, ApptimizeOptions options) {
        // A non-null core makes start a no-op.
        if (core != null) {
            return;
        }
        LoadQueue loadQueue = new LoadQueue(new DiagnosticsReporter(), new RunState(), new ProcessBridge());
        loadQueue.context = context;
        loadQueue.appKey = appKey;
        loadQueue.options = options;
        // PreferenceStore must be initialized with the queue before getInstance is used on the
        // next line.
        PreferenceStore.initialize(loadQueue);
        PreferenceStore.getInstance().initFileLock(context);
        SdkUtils.loadDeviceId(context);
        ExperimentCache cache = new ExperimentCache(context, loadQueue, true, debugLogging);
        guard = cache;
        // A cache that reports isEnabled, the flag disable() sets, ends startup here, before
        // sampling, the Environment or any tracker is created.
        if (cache.isEnabled()) {
            return;
        }
        SamplingManager.setup(context, appKey, new SamplingGate(false, !offline));

        Environment environment = new Environment(context, appKey, options, loadQueue);
        loadQueue.environment = environment;
        // Settings are registered before load, so the Environment already holds them when they are
        // read from the "settings" snapshot source.
        environment.registerSettings(new PersistentSettings(environment, new SnapshotSource(context, "settings"), loadQueue));
        environment.settings.load();
        // HookInstaller runs only when HookRegistry.start returns true, while markInitialized runs
        // either way.
        if (HookRegistry.start(context, loadQueue, false, null, null)) {
            HookInstaller.install();
        }
        HookRegistry.markInitialized();
        AtomicReference<LifecycleManager> lifecycle = new AtomicReference<>();
        // The runnable runs synchronously and leaves its LifecycleManager in the reference. That
        // value may be null, which is why later steps check environment.lifecycle before using it.
        new ManagerInitRunnable(context, context, lifecycle).run();
        environment.lifecycle = lifecycle.get();
        ModuleController moduleController = new ModuleController(environment, loadQueue);
        environment.controller = moduleController;

        // A downloader is built only when a server URL is configured, and its start is deferred
        // through environment.defer rather than run now. Without a URL, ApptimizeTracker receives
        // whatever downloader the Environment already holds.
        if (options.getServerUrl() != null) {
            SdkConfig sdkConfig = new SdkConfig(options, appKey);
            environment.downloader = new MetadataDownloader(environment, loadQueue, sdkConfig,
                    new ApiClient(sdkConfig, new Random(), new AppInfo(context), appKey, loadQueue, new NetworkAccess()));
            environment.defer(new ApptimizeTask() {
                @Override
                public void run() {
                    environment.downloader.start();
                }
            });
        }
        // The user id is read once and passed to both SyncManager and ApptimizeTracker, so they
        // keep this value even if the Environment's id changes later.
        String userId = environment.getVariantUserId();
        SnapshotSource metadataStore = new SnapshotSource(context, "metadata");
        // The same "metadata" source backs both MetaMetaDataManager and SyncManager, and appKey is
        // passed twice to SyncManager's constructor.
        environment.syncManager = new SyncManager(new MetaMetaDataManager(metadataStore, loadQueue, true), metadataStore,
                new SnapshotSource(context, "preview"), environment.imageHandlers, environment, new UpdateNotifier(), new ResourceCache(),
                appKey, userId, appKey, loadQueue, new Clock());
        // The Environment listens for sync updates from this manager.
        environment.syncManager.addListener(environment);
        environment.playedExperiments = new PlayedExperimentsTracker(new SnapshotSource(context, "played"), loadQueue);
        environment.defer(new ResultsCompletionTask(environment, environment.getSnapshotData(), new NoopTask(environment)));
        SessionTracker sessionTracker = new SessionTracker();
        sessionTracker.setSendingDisabled(offline);
        sessionManager = sessionTracker;
        // Events are stored in the "events" snapshot source and dispatched with the same
        // SessionTracker that controls sending.
        environment.eventTracker = new EventTracker(new EventDispatcher(new SnapshotSource(context, "events"),
                new ServerClock(), loadQueue.getStore(), loadQueue, new EventQueueLock(), sessionTracker));
        moduleController.tracker = new ApptimizeTracker(appKey, userId,
                SdkUtils.getDeviceId(), options.getServerUrl(), new DashboardStandIn(), environment, environment.downloader, loadQueue, offline);
        // The tracker shares the session tracker's uploader.
        moduleController.tracker.attach(sessionTracker.uploader);
        // One ActivityTracker serves both ImageLoader and ViewEngine; images load on a dedicated
        // single-thread executor.
        ActivityTracker activityTracker = new ActivityTracker();
        environment.imageLoader = new ImageLoader(context, activityTracker, Executors.newSingleThreadExecutor(), new NetworkAccess(), loadQueue);
        environment.imageHandlers.add(environment.imageLoader);
        environment.viewEngine = new ViewEngine(context.getClassLoader(), environment.syncManager, moduleController.tracker, loadQueue,
                environment, activityTracker, environment.imageLoader, false);
        // Visibility reporting is hooked up only when a lifecycle manager exists.
        if (environment.lifecycle != null) {
            environment.lifecycle.addCallbacks(new ActivityVisibilityReporter(environment.viewEngine));
        }

        // The lifecycle tracker is built even when the lifecycle manager is null; the Environment
        // and a MessageProcessor register with it as listeners.
        environment.lifecycleTracker = new ActivityLifecycleTracker(environment.lifecycle, loadQueue, cache);
        environment.lifecycleTracker.register(environment);
        environment.lifecycleTracker.register(new MessageProcessor(context, loadQueue, moduleController, new MessengerChannel()));
        // Startup steps run synchronously as the last step, after every component above is in
        // place.
        new StartupTask(new StartupSteps(environment, cache)).run();
    }

    /**
     * Each step is skipped when its object is absent: the guard's enabled flag is set, the
     * controller is stopped, and the bridge's processor disables others.
     */
    public static void disable() {
        if (guard != null) {
            guard.setEnabled(true);
        }
        if (controller != null) {
            controller.stop();
        }
        if (core != null && core.loadQueue.getBridge().processor != null) {
            core.loadQueue.getBridge().processor.disableOthers();
        }
    }

    /**
     * Sets the flag read by start and turns on DebugLog at the same time.
     */
    static void onLoggingEnabled() {
        debugLogging = true;
        DebugLog.enable();
    }

    /**
     * Writes the message both to the Android log and to DebugLog.
     */
    static void logMessage(String message) {
        ApptimizeLog.infoForced(TAG, message);
        DebugLog.logMessage(message);
    }

    /**
     * Returns null until core is set, and the fetch objects below then receive that null.
     */
    static ApptimizeOptions options() {
        return core != null ? core.options : null;
    }

    /**
     * false is passed as the default value, and the result is cast to Boolean.
     */
    public static boolean isFeatureFlagOn(String name) {
        return (Boolean) Dispatcher.dispatch(TAG, false, new BooleanVariableFetch(name, options()), false);
    }

    public static String getStringValue(String name, String defaultValue) {
        return (String) Dispatcher.dispatch(TAG, defaultValue, new StringVariableFetch(defaultValue, name, options()), false);
    }

    public static double getDoubleValue(String name, double defaultValue) {
        return (Double) Dispatcher.dispatch(TAG, defaultValue, new DoubleVariableFetch(defaultValue, name, options()), false);
    }

    /**
     * A non-null dispatch result is a RuntimeException and is thrown from here, on the caller's
     * thread.
     */
    public static void runTest(String testName, ApptimizeTest test) {
        RuntimeException thrown = (RuntimeException) Dispatcher.dispatch(TAG, null, new RunTestFetch(test, testName, options()), false);
        if (thrown != null) {
            throw thrown;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return (Map<String, ApptimizeTestInfo>) Dispatcher.dispatch(TAG, null, new TestInfoFetch(options()), false);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return (Map<String, ApptimizeInstantUpdateOrWinnerInfo>) Dispatcher.dispatch(TAG, null, new InstantUpdateInfoFetch(options()), false);
    }

    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> getVariants() {
        return (Map<Long, Map<String, Object>>) Dispatcher.dispatch(TAG, null, new ExperimentMapFetch(options()), false);
    }

    public static String getCustomerUserId() {
        return (String) Dispatcher.dispatch(TAG, null, new CustomerUserIdFetch(), false);
    }

    @SuppressWarnings("unchecked")
    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataState() {
        // The default is an empty flag set, not null.
        return (EnumSet<ApptimizeMetadataStateFlags>) Dispatcher.dispatch(TAG, EnumSet.noneOf(ApptimizeMetadataStateFlags.class), new MetadataFlagsFetch(), false);
    }

    /**
     * Unlike the other add calls, enrollment listeners go through Dispatcher.post and
     * AddEnrollmentListenerDispatch, which then posts the AddListenerTask.
     */
    public static void addOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        Dispatcher.post(TAG, new AddEnrollmentListenerDispatch(listener));
    }

    public static void addOnTestRunListener(OnTestRunListener listener) {
        EventBus.post(new AddListenerTask(listener, OnTestRunListener.class));
    }

    public static void addOnExperimentRunListener(OnExperimentRunListener listener) {
        EventBus.post(new AddListenerTask(listener, OnExperimentRunListener.class));
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        EventBus.post(new AddListenerTask(listener, OnExperimentsProcessedListener.class));
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        EventBus.post(new AddListenerTask(listener, MetadataStateChangedListener.class));
    }

    /**
     * The reference is read right after post returns, so it holds a value only if the task has run
     * by then. It stays null when core is null or when the guard's log call returns true.
     */
    public static String getAnonymousUserId() {
        AtomicReference<Object> value = new AtomicReference<>();
        EventBus.post(new AnonymousUserIdTask(null, value));
        return (String) value.get();
    }

    public static void forceVariant(long variantId) {
        Dispatcher.post(TAG, new VariantEnableDispatch(variantId));
    }

    public static void clearForcedVariant(long variantId) {
        Dispatcher.post(TAG, new VariantDisableDispatch(variantId));
    }

    public static void setOffline(boolean offline) {
        Dispatcher.post(TAG, new OfflineDispatchRunnable(offline));
    }

    public static void track(final String eventName) {
        // Queued rather than run at once; if core is still null when the task runs, the event is
        // dropped.
        EventBus.enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                if (core != null) {
                    core.eventTracker.eventListener.onEvent(EventOrigin.APP, eventName, null);
                }
            }
        });
    }

    public static void setCustomerUserId(final String userId) {
        // Stores the id in core and also forwards it to the event dispatcher; nothing happens if
        // core is null when the task runs.
        EventBus.enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                if (core != null) {
                    core.setUserId(userId);
                    core.eventTracker.dispatcher.forwardString(userId);
                }
            }
        });
    }

    public static void setUserAttributes(final Map<String, Object> attributes) {
        EventBus.enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                if (core != null) {
                    core.setUserAttributes(attributes);
                    // Sends core's attributes as read after the update, rather than the map given,
                    // so the dispatcher receives whatever setUserAttributes stored.
                    core.eventTracker.dispatcher.sendAttributes(null, core.getUserAttributes());
                }
            }
        });
    }

    public static void shutdown() {
        Dispatcher.post(TAG, new ShutdownScheduler());
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> stateFlags);

        /**
         * The flag tells the listener whether a metadata refresh will follow the foregrounding.
         */
        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public enum ApptimizeMetadataStateFlags { AVAILABLE, UP_TO_DATE, REFRESHING }

    public enum IsFirstTestRun { YES, NO }

    public enum UnenrollmentReason { EXPERIMENT_STOPPED, VARIANT_CHANGED }
}
