/*
 * Holds the SDK's per-app state and answers from it: the user's ids and attributes, the variants
 * the user is enrolled in, and variable values. Metadata goes to the sync manager through
 * refreshMetadata or apply. Its callbacks store the latest results, recompute enrollment and
 * notify listeners through Dispatcher. settings, syncManager, controller and downloader are
 * assigned after construction, and registerSettings must run before anything that saves settings.
 * Foreground and background callbacks start sessions, queue persistence and flushing, and switch
 * dashboard sending on or off.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class Environment implements EvalContextProvider, TimedSession, AppLifecycleListener, SyncStateListener, Persister {
    static final String logTag = Environment.class.getSimpleName();

    /**
     * Tasks held until runDeferred, guarded by this object's lock.
     */
    private final List<ApptimizeTask> deferred = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added while onTransition or onMetadataApplied walk the
     * list.
     */
    private final List<SyncStateListener> stateListeners = new CopyOnWriteArrayList<>();

    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final LoadQueue loadQueue;
    PersistentSettings settings;
    LifecycleManager lifecycle;
    ActivityLifecycleTracker lifecycleTracker;
    ModuleController controller;
    ViewEngine viewEngine;
    EventTracker eventTracker;
    SyncManager syncManager;
    final List<ImageRequestHandler> imageHandlers = new CopyOnWriteArrayList<>();
    ImageLoader imageLoader;
    /**
     * Volatile, so a replacement is seen by readers that do not take the lock, such as
     * refreshMetadata.
     */
    private volatile SnapshotData snapshotData = new SnapshotData();
    MetadataDownloader downloader;
    PlayedExperimentsTracker playedExperiments;
    final ExperimentResults results = new ExperimentResults();
    final List<FlushableListener> flushableListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.MetadataStateChangedListener> metadataStateListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnTestEnrollmentChangedListener> enrollmentListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnTestRunListener> testRunListeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.OnExperimentRunListener> experimentRunListeners = new CopyOnWriteArrayList<>();
    /**
     * The enrollment last reported to listeners. onMetadataApplied swaps in the new map under the
     * lock and diffs the two.
     */
    private Map<Long, Variant> enrolled = new HashMap<>();
    /**
     * Ids of variants that have run at least once. This makes firstRun true only on a variant's
     * first markTestRun.
     */
    private final Set<Long> runVariants = new HashSet<>();
    final TestInfoReporter testInfoReporter = new TestInfoReporter();
    /**
     * Guarded by this object's lock. The getter and setter both copy it, so no caller ever holds
     * the live set.
     */
    private EnumSet<Apptimize.ApptimizeMetadataStateFlags> metadataState = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);

    private String userId;
    private String anonymousUserId;
    private Map<String, Object> userAttributes = new HashMap<>();

    Environment(Context context, String appKey, ApptimizeOptions options, LoadQueue loadQueue) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.loadQueue = loadQueue;
    }

    // The user's ids and attributes, kept across starts.
    void registerSettings(PersistentSettings settings) {
        this.settings = settings;
        settings.register(PersistentSettings.jsonObjectParser, new ValueHolder<JSONObject>() {
            @Override
            String getKey() {
                return "user";
            }

            @Override
            JSONObject loadValue() throws JSONException {
                // put drops a null id, so on load optString falls back to null and the id stays
                // unset. applyValue ignores a null object and replaces the attributes only when a
                // stored object is present.
                return new JSONObject().put("userId", userId).put("anonymousUserId", anonymousUserId)
                        .put("attributes", new JSONObject(userAttributes));
            }

            @Override
            void applyValue(JSONObject value) {
                if (value == null) {
                    return;
                }
                userId = value.optString("userId", null);
                anonymousUserId = value.optString("anonymousUserId", null);
                JSONObject attributes = value.optJSONObject("attributes");
                if (attributes != null) {
                    userAttributes = new HashMap<>();
                    for (Iterator<String> keys = attributes.keys(); keys.hasNext();) {
                        String key = keys.next();
                        userAttributes.put(key, attributes.opt(key));
                    }
                }
            }
        });
        // The experiment results are persisted as a JSON array beside the user object.
        settings.register(PersistentSettings.jsonArrayParser, new JsonArrayValue(results));
    }

    synchronized void defer(ApptimizeTask task) {
        deferred.add(task);
    }

    /**
     * Copies and clears the queue under the lock, then runs each task outside it. A task that
     * defers more work therefore neither changes the list being walked nor runs in this pass. A
     * task that throws is logged, and the rest still run.
     */
    void runDeferred() {
        List<ApptimizeTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(deferred);
            deferred.clear();
        }
        for (ApptimizeTask task : tasks) {
            Dispatcher.post(logTag, task);
        }
    }

    // Hands downloaded metadata to the sync manager; the ETag names it, the key sets' hash locates it.
    void refreshMetadata(Metadata metadata, String urlHash, String etag, boolean force) {
        // Without a sync manager the metadata is dropped. Without a downloader an empty key set is
        // passed instead.
        if (syncManager != null) {
            syncManager.publishEvent(metadata, etag, urlHash, snapshotData, downloader == null ? new HashSet<Long>() : downloader.getKeys(), force, getEvalContext(), null);
        }
    }

    // Reapplies the stored metadata with these results.
    void applyResults(SnapshotData results) {
        // Needs syncManager to be set. The active keys come from the current event, or an empty
        // set before there is one.
        snapshotData = results;
        MetaMetaData current = syncManager.getCurrentEvent();
        syncManager.applyChanges(results, current == null ? new HashSet<Long>() : current.getActiveKeys(), false, getEvalContext(), new NoopTask(this));
    }

    ConfigSnapshot getConfigSnapshot() {
        return syncManager == null ? null : syncManager.getCurrentSnapshot();
    }

    SnapshotData getSnapshotData() {
        return snapshotData;
    }

    MetaMetaData getMetaMetaData() {
        return syncManager == null ? null : syncManager.getCurrentEvent();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onStateChanged(boolean enabled, SnapshotData results) {
        // The results are stored first, then enrollment is recomputed and listeners are told.
        snapshotData = results;
        onMetadataApplied();
    }

    @Override
    public void onTransition(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode updateMode) {
        // Played-experiment tracking follows the new snapshot before the state listeners hear of
        // the transition.
        if (playedExperiments != null) {
            playedExperiments.trackSnapshot(current);
            playedExperiments.start();
        }
        for (SyncStateListener listener : stateListeners) {
            listener.onTransition(previous, current, updateMode);
        }
    }

    void refresh() {
        if (downloader != null) {
            downloader.sync();
        }
    }

    // Applies metadata that the dashboard previews.
    void apply(Metadata preview) {
        refreshMetadata(preview, "", "", true);
    }

    // The attributes targeting can read at this time.
    Map<String, Object> getMetrics(long now) {
        // Later maps win when keys clash: device over app, and user over both. So a user attribute
        // named "model" replaces the device model.
        Map<String, Object> metrics = new HashMap<>(getAppAttributes());
        metrics.putAll(getDeviceAttributes());
        metrics.putAll(getUserAttributes());
        return metrics;
    }

    ModuleController getController() {
        return controller;
    }

    synchronized String getUserId() {
        return userId;
    }

    synchronized String getAnonymousUserId() {
        // Created on first read and saved soon, so the same anonymous id is reused once settings
        // are stored. Needs settings registered.
        if (anonymousUserId == null) {
            anonymousUserId = UUID.randomUUID().toString();
            settings.saveSoon();
        }
        return anonymousUserId;
    }

    // The variants follow the new id: the stored metadata is applied again.
    void setUserId(String userId) {
        synchronized (this) {
            this.userId = userId;
        }
        settings.saveSoon();
        if (syncManager != null) {
            // The sync manager gets the variant id, so clearing the customer id moves the user
            // back to the anonymous id's variants.
            syncManager.setUserId(getVariantUserId());
            applyResults(snapshotData);
        }
    }

    // The id that picks the user's variants: the customer's, or the anonymous one while none is set.
    String getVariantUserId() {
        String id = getUserId();
        return id != null ? id : getAnonymousUserId();
    }

    synchronized void setUserAttributes(Map<String, Object> attributes) {
        // Merges into the existing attributes, so keys absent from the argument keep their old
        // values.
        userAttributes.putAll(attributes);
        settings.saveSoon();
    }

    synchronized Map<String, Object> getUserAttributes() {
        // A read-only copy, so later changes do not show through and callers cannot edit it.
        return Collections.unmodifiableMap(new HashMap<>(userAttributes));
    }

    Map<String, Object> getDeviceAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("deviceId", SdkUtils.getDeviceId());
        attributes.put("model", Build.MODEL);
        attributes.put("sdkVersion", Capabilities.getSdkVersion());
        return attributes;
    }

    Map<String, Object> getAppAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("appKey", appKey);
        attributes.put("versionName", Capabilities.getVersionName(context));
        return attributes;
    }

    Set<String> getTargetingGroups() {
        return new HashSet<>();
    }

    @Override
    public EvalContext getEvalContext() {
        // Built fresh on each call from new maps. Reading the anonymous id here may create and
        // save one.
        return new EvalContext(getUserId(), getAnonymousUserId(), getUserAttributes(), getDeviceAttributes(),
                getAppAttributes(), getTargetingGroups(), DeviceInfo.getProperties(), -1);
    }

    @Override
    public synchronized long getChecksum() {
        // Changes when the ids or attributes change, barring hash collisions. String.valueOf turns
        // a null userId into "null".
        return (String.valueOf(userId) + anonymousUserId + userAttributes).hashCode();
    }

    @Override
    public void start() {
        settings.saveSoon();
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        settings.load();
    }

    // The variants this user is in: the targeted ones, and a forced variant in place of its experiment's.
    Map<Long, Variant> getEnrolledVariants() {
        Map<Long, Variant> variants = new HashMap<>();
        ConfigSnapshot snapshot = currentSnapshot();
        // The result is empty when the SDK is not loading or no Metadata event is applied.
        if (snapshot == null || snapshot.getMetadata() == null || !(snapshot.getMetadata().getEvent() instanceof Metadata)) {
            return variants;
        }
        Metadata config = (Metadata) snapshot.getMetadata().getEvent();
        TargetingFilter targeting = new TargetingFilter(getEvalContext());
        String userId = getVariantUserId();
        for (Variant variant : config.getVariants()) {
            boolean hotfix = Metadata.HOTFIX.equals(variant.getExperimentType());
            // A hotfix variant counts whenever it is listed. Others count only when their
            // experiment is among the snapshot's active events.
            boolean applied = snapshot.getActiveEvents().contains(variant.getExperimentId()) || hotfix;
            if (applied && !variants.containsKey(variant.getExperimentId()) && targeting.accept(variant)) {
                // The first variant of an experiment that passes targeting claims the experiment.
                // For example, if variant A of experiment 7 passes first, entry 7 becomes whatever
                // VariantPicker picks for 7 with this app key and user id, which is not
                // necessarily A. Hotfixes keep the variant itself.
                variants.put(variant.getExperimentId(), hotfix ? variant : VariantPicker.pick(config, variant.getExperimentId(), targeting, appKey, userId));
            }
        }
        // Forced variants go in last, so they replace the picked variant for their experiment even
        // where targeting or the active set excluded it.
        Set<Long> forced = getForcedVariants();
        for (Variant variant : config.getVariants()) {
            if (forced.contains(variant.getVariantId())) {
                variants.put(variant.getExperimentId(), variant);
            }
        }
        return variants;
    }

    Object readVariable(String name) {
        ConfigSnapshot snapshot = currentSnapshot();
        if (snapshot == null) {
            return null;
        }
        Map<Long, Variant> variants = getEnrolledVariants();
        Long experimentId = snapshot.getExperimentId(name);
        // A variable carried by an enrolled variant comes first, and the first match marks that
        // variant as run. If several carry the name, HashMap order decides which one wins.
        for (Variant variant : variants.values()) {
            for (VariantValue value : variant.getValues()) {
                if (value instanceof Variable && name.equals(((Variable) value).getName())) {
                    markTestRun(variant);
                    return ((Variable) value).getValue();
                }
            }
        }
        Variant enrolled = experimentId == null ? null : variants.get(experimentId);
        // A forced variant that lacks the variable blocks the snapshot's default, and the result
        // is null.
        if (enrolled != null && getForcedVariants().contains(enrolled.getVariantId())) {
            return null;
        }
        Variable variable = snapshot.getVariable(name);
        // The default counts as a run only when the variable's experiment has an enrolled variant.
        if (variable != null && enrolled != null) {
            markTestRun(enrolled);
        }
        return variable == null ? null : variable.getValue();
    }

    private Set<Long> getForcedVariants() {
        return controller == null ? Collections.<Long>emptySet() : controller.getForcedVariants();
    }

    Variant getEnrolledVariant(String testName) {
        for (Variant variant : getEnrolledVariants().values()) {
            // Matches on experiment name, and a null name never matches.
            if (testName != null && testName.equals(variant.getExperimentName())) {
                return variant;
            }
        }
        return null;
    }

    Set<Long> getTestIds() {
        Set<Long> ids = new HashSet<>();
        for (Variant variant : getEnrolledVariants().values()) {
            if (!Metadata.HOTFIX.equals(variant.getExperimentType())) {
                ids.add(variant.getExperimentId());
            }
        }
        return ids;
    }

    ApptimizeTestInfo getApptimizeTestInfo(Long testId) {
        Variant variant = getEnrolledVariants().get(testId);
        return variant == null ? null : testInfo(variant);
    }

    private static ApptimizeTestInfo testInfo(Variant variant) {
        return new ApptimizeTestInfo(variant.getExperimentName(), variant.getExperimentId(), variant.getVariantName(), variant.getVariantId());
    }

    void markTestRun(Variant variant) {
        if (Metadata.HOTFIX.equals(variant.getExperimentType())) {
            return;
        }
        boolean firstRun;
        synchronized (this) {
            // add returns true only the first time, so firstRun is true once per variant id for
            // the life of this object.
            firstRun = runVariants.add(variant.getVariantId());
        }
        // Tracking and notification happen on every run, first or not. Each listener is called
        // inline through Dispatcher.post, so one that throws is logged and the rest still run.
        if (playedExperiments != null) {
            playedExperiments.track(variant.getExperimentId(), variant.getVariantId());
        }
        for (Apptimize.OnTestRunListener listener : testRunListeners) {
            Dispatcher.post(logTag, new TestRunNotifyTask(this, listener, testInfo(variant), firstRun));
        }
        for (Apptimize.OnExperimentRunListener listener : experimentRunListeners) {
            Dispatcher.post(logTag, new ExperimentRunNotifyTask(this, listener, variant, firstRun));
        }
    }

    // Tells the listeners what applying metadata changed.
    void onMetadataApplied() {
        Map<Long, Variant> previous;
        Map<Long, Variant> current = getEnrolledVariants();
        // previous is the map stored by the last call, so each change is reported relative to it.
        synchronized (this) {
            previous = enrolled;
            enrolled = current;
        }
        for (Variant variant : previous.values()) {
            Variant next = current.get(variant.getExperimentId());
            if (next == null || !next.getVariantId().equals(variant.getVariantId())) {
                // A variant whose experiment disappeared is reported as EXPERIMENT_STOPPED. One
                // replaced by a different variant is reported as VARIANT_CHANGED and is then
                // enrolled with the new variant in the loop below.
                Apptimize.UnenrollmentReason reason = next == null ? Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED : Apptimize.UnenrollmentReason.VARIANT_CHANGED;
                for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
                    Dispatcher.post(logTag, new UnenrolledNotifyTask(this, listener, testInfo(variant), reason));
                }
            }
        }
        for (Variant variant : current.values()) {
            Variant last = previous.get(variant.getExperimentId());
            // For example, previous {7: A} and current {7: B, 9: C} give one unenroll of A with
            // VARIANT_CHANGED, then enrolls for B and for C.
            if (last == null || !last.getVariantId().equals(variant.getVariantId())) {
                for (Apptimize.OnTestEnrollmentChangedListener listener : enrollmentListeners) {
                    Dispatcher.post(logTag, new EnrolledNotifyTask(this, listener, testInfo(variant)));
                }
            }
        }
        Dispatcher.post(logTag, new DebugLogTask(this, ""));
        Dispatcher.post(logTag, new ExperimentsProcessedTask(this));
        for (SyncStateListener listener : stateListeners) {
            listener.onRefresh();
        }
        ConfigSnapshot snapshot = currentSnapshot();
        // Adds AVAILABLE once applied metadata exists. setMetadataState notifies only if the set
        // changed.
        if (snapshot != null && snapshot.getMetadata() != null) {
            EnumSet<Apptimize.ApptimizeMetadataStateFlags> state = getMetadataState();
            state.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
            setMetadataState(state);
        }
    }

    synchronized EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataState() {
        return EnumSet.copyOf(metadataState);
    }

    void setMetadataState(EnumSet<Apptimize.ApptimizeMetadataStateFlags> state) {
        synchronized (this) {
            // Equal sets stop here, so listeners hear only real changes. The copies keep the
            // caller's later edits out of both the stored state and the notification.
            if (state.equals(metadataState)) {
                return;
            }
            metadataState = EnumSet.copyOf(state);
        }
        Dispatcher.post(logTag, new NotifyMetadataStateTask(this, EnumSet.copyOf(state)));
    }

    @Override
    public void onAppStarted(Activity activity) {
    }

    // A session begins: its id is new and never 0. A refresh follows where EnvCheckRunnable finds the SDK loading and a downloader.
    @Override
    public void onAppForegrounded(Activity activity) {
        int last = loadQueue.sessionId;
        // Draws again whenever the random hash is 0 or equals the previous session's id.
        while (loadQueue.sessionId == 0 || loadQueue.sessionId == last) {
            loadQueue.sessionId = UUID.randomUUID().hashCode();
        }
        // controller must be set here, because its worker field is read without a null check.
        EventBus.enqueue(new NotifyForegroundedTask(this, loadQueue.getState().isLoading() && controller.worker != null && downloader != null));
        EventBus.enqueue(new EnvCheckRunnable(controller, loadQueue));
        setDashboardSendingDisabled(false);
    }

    @Override
    public void onAppBackgrounded() {
        // Dashboard sending is turned off, then persistence and listener flushing are enqueued,
        // all three in that order.
        setDashboardSendingDisabled(true);
        EventBus.enqueue(new PersistTask(loadQueue, this));
        EventBus.enqueue(new ListenerFlushScheduler(this));
    }

    // The dashboard link is open while the app is in the foreground.
    private void setDashboardSendingDisabled(final boolean disabled) {
        // Queued rather than run inline, so the tracker is looked up when the task runs. With no
        // tracker the flag is dropped.
        EventBus.enqueue(new ApptimizeTask() {
            @Override
            public void run() {
                if (controller.getTracker() != null) {
                    controller.getTracker().setSendingDisabled(disabled);
                }
            }
        });
    }

    @Override
    public void persist() {
        settings.save();
    }

    // The applied metadata; none once the SDK is stopped.
    private ConfigSnapshot currentSnapshot() {
        return syncManager == null || !loadQueue.getState().isLoading() ? null : syncManager.getCurrentSnapshot();
    }

    Object readValue() {
        // Reading the value creates the anonymous id if there is none yet.
        return getAnonymousUserId();
    }

    void enterScopes(List<PropertyMap> entered) {
    }

    void exitScopes(List<PropertyMap> exited) {
    }

    void addListener(SyncStateListener listener) {
        stateListeners.add(listener);
    }
}
