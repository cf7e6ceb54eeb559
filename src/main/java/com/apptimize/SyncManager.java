/*
 * Keeps the SDK's current configuration snapshot, rebuilds it from incoming metadata events and
 * mirrors each change over a remote call bridge. Events enter through publishEvent or
 * handlePayload. queueEvent uses priority, checkpoint and context key to decide whether a full
 * update runs. processUpdate then runs targeting and variant visitors over the event to collect
 * variables, ids, active events and changes, and updateSnapshot swaps these in and writes them to
 * the bridge. The stateRef field holds either initialState or defaultState, and handleEvent and
 * notifyChange switch between them. Snapshot and result dispatch is posted to the main thread
 * through the runtime.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Adler32;

import org.json.JSONException;

public class SyncManager implements TimedSession {
    static final String logTag = SyncManager.class.getSimpleName();
    private final ParseContext context;
    private Clock clock;
    private final Environment environment;
    private final SnapshotSource snapshotSource;
    private String userId;
    private final String appKey;
    private final String appId;
    private final List<ImageRequestHandler> imageHandlers;
    private final RemoteCallSender bridge;
    private final UpdateNotifier updateNotifier;
    private final ResourceCache resourceCache;
    private final MetaMetaDataManager initialState;
    private final MetaMetaDataManager defaultState;
    /**
     * Replaced whole by getAndSet on every update or restore, so readers such as getChecksum see
     * either the old snapshot or the new one, never a partly built one.
     */
    private AtomicReference<ConfigSnapshot> currentSnapshot = new AtomicReference<>();
    /**
     * Counts refreshIfNeeded calls since the last handleEvent; only the values 1 and 2 trigger
     * work.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * Copy-on-write, so notification code can iterate while addListener appends, without a
     * ConcurrentModificationException.
     */
    List<SyncStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds either initialState or defaultState; isStale compares it by identity against
     * initialState.
     */
    private AtomicReference<MetaMetaDataManager> stateRef = new AtomicReference<>();
    private static final String[] STRINGS;

    static {
        // STRINGS is indexed by position throughout the class, so entries must keep their order.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the string constants, using a five-step rolling key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 11;
                    break;
            }
            // XOR with the same key is its own inverse, so running the routine twice returns the
            // input.
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns the pooled canonical instance of each constant.
        return new String(chars).intern();
    }

    public SyncManager(MetaMetaDataManager initialState, SnapshotSource snapshotSource, SnapshotSource defaultSnapshot, List<ImageRequestHandler> imageHandlers, Environment environment, UpdateNotifier updateNotifier, ResourceCache resourceCache, String appKey, String userId, String appId, ParseContext context, Clock clock) {
        this.stateRef.set(initialState);
        this.initialState = initialState;
        this.snapshotSource = snapshotSource;
        this.imageHandlers = imageHandlers;
        this.environment = environment;
        this.updateNotifier = updateNotifier;
        this.resourceCache = resourceCache;
        this.appKey = appKey;
        this.appId = appId;
        this.context = context;
        this.clock = clock;
        setUserId(userId);
        ApptimizeLog.info(logTag, STRINGS[1]);
        // Built in its third-argument mode from the separate default snapshot source. When it
        // already has metadata, it becomes the active state and the previously active initialState
        // is reloaded.
        this.defaultState = new MetaMetaDataManager(defaultSnapshot, context, true);
        if (this.defaultState.getMetadata() != null) {
            this.stateRef.getAndSet(this.defaultState).reload();
        }
        RemoteCallSender bridge = null;
        try {
            // Binds three bridge method names to handlers on this instance. If any reflective
            // lookup fails, the catch builds a bridge with no bound handlers, so outgoing writes
            // still work.
            bridge = new MethodBinder(this).bind(STRINGS[0], SyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).bind(STRINGS[4], SyncManager.class.getDeclaredMethod("")).bind(STRINGS[3], SyncManager.class.getDeclaredMethod("", Map.class)).build(context.getBridge());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorForced(logTag, STRINGS[2], e);
            bridge = new MethodBinder(this).build(context.getBridge());
        }
        this.bridge = bridge;
        setUserId(userId);
    }

    @Override
    public synchronized long getChecksum() {
        // Combines two hashes, active events first and then action types, so swapping their order
        // would change every checksum. With no snapshot yet, both hashes come from empty sets.
        Adler32 checksum;
        Set<Long> activeKeys;
        Set<String> activeActionTypes;
        checksum = new Adler32();
        activeKeys = new HashSet<>();
        activeActionTypes = new HashSet<>();
        ConfigSnapshot currentSnapshot = this.currentSnapshot.get();
        if (currentSnapshot != null) {
            activeKeys = currentSnapshot.getActiveEvents();
            activeActionTypes = currentSnapshot.getActionTypes();
        }
        CryptoUtil.updateChecksum(checksum, CryptoUtil.hashValue(activeKeys));
        CryptoUtil.updateChecksum(checksum, CryptoUtil.hashValue(activeActionTypes));
        return checksum.getValue();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    public synchronized void publishEvent(Metadata event, String checkpointName, String location, SnapshotData results, Set<Long> activeKeys, boolean force, EvalContext evalContext, ApptimizeTask callback) {
        // Not stale means initialState is active, so the event goes through the priority check in
        // queueEvent.
        if (!isStale()) {
            queueEvent(event, checkpointName, location, false, results, activeKeys, force, evalContext, callback);
            if (DebugFlags.level == 0) {
                return;
            }
        }
        // Stale path: the event is only recorded in initialState, with the last constructor flag
        // false instead of true, and no update is processed.
        MetaMetaData fallback = new MetaMetaData(this.appId, checkpointName, location, this.context.getRuntime().getVersionName(), this.context.getRuntime().getVersionCode(), event, activeKeys, DeviceInfo.current(), false);
        this.initialState.setMetadata(fallback);
        if (callback != null) {
            callback.run();
        }
    }

    public ConfigSnapshot getCurrentSnapshot() {
        return this.currentSnapshot.get();
    }

    public synchronized void applyChanges(SnapshotData results, Set<Long> activeKeys, boolean force, EvalContext evalContext, ApptimizeTask callback) {
        int level = DebugFlags.level;
        // Reads the active state once, so a concurrent switch of stateRef cannot mix two states
        // within this call.
        MetaMetaDataManager state = this.stateRef.get();
        MetaMetaData metadata = state.getMetadata();
        if (metadata != null) {
            BaseEvent event = metadata.getEvent();
            boolean applied = false;
            if (event instanceof Metadata) {
                // Metadata events are re-evaluated through ApplyMetadataTask wrapped with the
                // image handler chain. Any other event instead reloads the snapshot from
                // snapshotSource below.
                runCallback(event, new ApplyMetadataTask(this, state, event, results, metadata, activeKeys, force, evalContext, callback));
                applied = level == 0;
            }
            if (!applied) {
                // allowThreadDiskWrites returns the previous policy. The finally block restores it
                // so the relaxed policy does not outlive this load, even if loading or parsing
                // throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ConfigSnapshot snapshot = SnapshotFactory.create(this.snapshotSource.load(), this.context);
                    // getAndSet hands the replaced snapshot to the dispatcher so listeners receive
                    // both old and new.
                    dispatchSnapshot(this.currentSnapshot.getAndSet(snapshot), snapshot, UpdateMode.UPDATED);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
                runCallback(event, new CompletionTask(this, callback));
            }
            if (level == 0) {
                return;
            }
        }
        ApptimizeLog.debugForced(logTag, STRINGS[7]);
        // Reached when the active state has no metadata; callback is run here without a null
        // check.
        callback.run();
    }

    synchronized void applyStateChange(MetaMetaDataManager state, BaseEvent baseEvent, SnapshotData results, MetaMetaData metaMetaData, Set<Long> activeKeys, boolean force, EvalContext evalContext) {
        MetaMetaData current = state.getMetadata();
        // Processes only when nothing is recorded or the incoming priority is at least the
        // recorded one. For example, recorded 3 with incoming 5 or 3 proceeds, while incoming 2 is
        // dropped. baseEvent must be a Metadata because of the cast.
        if (current == null || current.getEvent().getPriority() <= baseEvent.getPriority()) {
            processUpdate((Metadata) baseEvent, results, metaMetaData, activeKeys, force, evalContext);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Builds a PreprocessAndCompleteTask from the handler chain, the follow-up task and the event;
     * runWrapped, used by queueEvent, goes through this one.
     */
    static ApptimizeTask wrapCallback(BaseEvent event, PreprocessorChain<ImageRequestHandler> providers, ApptimizeTask callback) {
        return new PreprocessAndCompleteTask(providers, callback, event);
    }

    /**
     * Builds a PreprocessAndNotifyTask from the same inputs; runCallback, used by applyChanges,
     * goes through this one.
     */
    private static ApptimizeTask createCallback(BaseEvent event, PreprocessorChain<ImageRequestHandler> providers, ApptimizeTask callback) {
        return new PreprocessAndNotifyTask(providers, callback, event);
    }

    private void runWrapped(BaseEvent event, ApptimizeTask task) {
        wrapCallback(event, PreprocessorChain.of(this.imageHandlers), task).run();
    }

    private void runCallback(BaseEvent event, ApptimizeTask task) {
        createCallback(event, PreprocessorChain.of(this.imageHandlers), task).run();
    }

    void refreshIfNeeded() {
        // Acts only while the bridge is available and defaultState is the active state.
        if (this.context.getBridge().isAvailable() && isStale() && this.stateRef.get() == this.defaultState) {
            // The first qualifying call reloads defaultState and the second switches back via
            // notifyChange. A third or later call does nothing until handleEvent resets the
            // counter to zero.
            int requests = this.pendingRequests.incrementAndGet();
            if (requests == 1) {
                this.defaultState.reload();
                if (DebugFlags.level == 0) {
                    return;
                }
            }
            if (requests == 2) {
                notifyChange();
            }
        }
    }

    public void handleEvent(Metadata event) {
        this.pendingRequests.set(0);
        // Makes defaultState active and works on the state it replaced, which is reloaded and then
        // persisted.
        MetaMetaDataManager state = this.stateRef.getAndSet(this.defaultState);
        ApptimizeLog.info(logTag, STRINGS[15]);
        state.reload();
        state.persist();
        this.environment.refreshMetadata(event, null, "", true);
        try {
            // Arguments are evaluated before write, so a JSONException from converting the event
            // skips the bridge write entirely.
            this.bridge.write(STRINGS[13], getChecksum(), new Object[]{JsonConverter.toMap(event.toJson())});
        } catch (JSONException e) {
            ApptimizeLog.warningForced(logTag, STRINGS[14], e);
            this.context.getReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    public void notifyChange() {
        this.defaultState.reload();
        // Makes initialState active, so isStale returns false afterwards. The replaced state's
        // event, if it is Metadata, is pushed to the environment with its recorded location and
        // checkpoint.
        MetaMetaDataManager state = this.stateRef.getAndSet(this.initialState);
        MetaMetaData metaData = state.getMetadata();
        BaseEvent event = metaData != null ? metaData.getEvent() : null;
        if (event instanceof Metadata) {
            this.environment.refreshMetadata((Metadata) event, metaData.getLocation(), metaData.getCheckpointName(), true);
        }
        // Sends the checksum with a single null argument.
        this.bridge.write(STRINGS[6], getChecksum(), new Object[]{null});
    }

    public void handlePayload(Map<Object, Object> payload) {
        // A null payload is treated as a request to switch back to initialState.
        if (payload == null) {
            notifyChange();
            if (DebugFlags.level == 0) {
                return;
            }
        }
        Metadata event = null;
        try {
            // If parsing fails, event stays null, the error is reported as PARSE_ERROR, and
            // handleEvent is not called.
            event = Metadata.fromJson(JsonConverter.toJson(payload), this.context);
        } catch (JSONException e) {
            ApptimizeLog.warningForced(logTag, STRINGS[5], e);
            this.context.getReporter().report(EventType.PARSE_ERROR, e);
        }
        if (event != null) {
            handleEvent(event);
        }
    }

    synchronized void queueEvent(Metadata event, String checkpointName, String location, boolean spawned, SnapshotData results, Set<Long> activeKeys, boolean force, EvalContext evalContext, ApptimizeTask callback) {
        MetaMetaDataManager state = this.stateRef.get();
        MetaMetaData oldEvent = state.getMetadata();
        // The stored record carries the app id, checkpoint, location, app version, device info and
        // active keys, with the last flag true.
        MetaMetaData newEvent = new MetaMetaData(this.appId, checkpointName, location, this.context.getRuntime().getVersionName(), this.context.getRuntime().getVersionCode(), event, activeKeys, DeviceInfo.current(), true);
        boolean queue = true;
        // Spawned events skip the comparison and are always processed.
        if (!spawned) {
            queue = shouldReplace(oldEvent, newEvent);
        }
        if (queue) {
            runWrapped(event, new ProcessUpdateTask(this, state, event.getPriority(), newEvent, event, results, activeKeys, force, evalContext, callback));
        } else {
            // When no replacement is needed, only the record is updated and the callback runs
            // without recomputing the snapshot.
            state.setMetadata(newEvent);
            if (callback != null) {
                callback.run();
            }
        }
    }

    private static Map<String, Map<Object, Object>> serializeSnapshots(Map<String, Variable> variables) throws JSONException {
        Map<String, Map<Object, Object>> result = new HashMap<>();
        for (Map.Entry<String, Variable> entry : variables.entrySet()) {
            // Each Variable is stored as a plain map under its own key; deserializeSnapshots
            // reverses this.
            result.put(entry.getKey(), JsonConverter.toMap(entry.getValue().toJson()));
            if (DebugFlags.level != 0) {
                break;
            }
        }
        return result;
    }

    private Map<String, Variable> deserializeSnapshots(Map<String, Map<Object, Object>> variables) throws JSONException {
        Map<String, Variable> result = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : variables.entrySet()) {
            try {
                result.put(entry.getKey(), (Variable) VariantValue.parse(JsonConverter.toJson(entry.getValue()), this.context));
            } catch (ClassCastException e) {
                // Rethrown as JSONException so restoreSnapshot handles a wrongly typed variable
                // through the same PARSE_ERROR path as malformed JSON.
                throw new JSONException(e.getMessage());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Parameter order and shapes mirror the argument array that updateSnapshot writes to the
     * bridge, so the two must change together.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> metadata, Map<String, Map<Object, Object>> experimentVariables, Map<String, Map<Object, Object>> hotfixVariables, Map<String, Long> experimentIds, Set<Long> activeEvents, Set<String> actionTypes, List<Object> changes) {
        try {
            ConfigSnapshot next = new ConfigSnapshot(MetaMetaData.fromJson(JsonConverter.toJson(metadata), this.context), deserializeSnapshots(experimentVariables), deserializeSnapshots(hotfixVariables), experimentIds, activeEvents, actionTypes, ChangeEntry.parseAll(JsonConverter.toJson(changes)));
            // Assigned only after every part has parsed, so a parse failure leaves the current
            // snapshot untouched.
            ConfigSnapshot previous = this.currentSnapshot.getAndSet(next);
            dispatchSnapshot(previous, next, UpdateMode.RESTORED);
        } catch (JSONException e) {
            ApptimizeLog.warningForced(logTag, STRINGS[16], e);
            this.context.getReporter().report(EventType.PARSE_ERROR, e);
        } catch (ConfigException e2) {
            ApptimizeLog.warningForced(logTag, STRINGS[17], e2);
            this.context.getReporter().report(EventType.PARSE_ERROR, e2);
        }
    }

    private synchronized void updateSnapshot(MetaMetaData metadata, Map<String, Variable> experimentVariables, Map<String, Variable> hotfixVariables, Map<String, Long> experimentIds, Set<Long> activeEvents, Set<String> actionTypes, List<ChangeEntry> changes) {
        ConfigSnapshot next = new ConfigSnapshot(metadata, experimentVariables, hotfixVariables, experimentIds, activeEvents, actionTypes, changes);
        // Swapped and dispatched before the bridge write. getChecksum therefore reflects the new
        // snapshot, and a serialization failure below still leaves the local update in place.
        ConfigSnapshot previous = this.currentSnapshot.getAndSet(next);
        dispatchSnapshot(previous, next, UpdateMode.UPDATED);
        try {
            this.bridge.write(STRINGS[10], getChecksum(), new Object[]{JsonConverter.toMap(metadata.toJson()), serializeSnapshots(experimentVariables), serializeSnapshots(hotfixVariables), experimentIds, activeEvents, actionTypes, JsonConverter.toList(ChangeEntry.toJson(changes))});
        } catch (JSONException e) {
            ApptimizeLog.warningForced(logTag, STRINGS[11], e);
            this.context.getReporter().report(EventType.PARSE_ERROR, e);
        }
    }

    synchronized void processUpdate(Metadata event, SnapshotData results, MetaMetaData metaMetaData, Set<Long> activeKeys, boolean force, EvalContext evalContext) {
        // Copied so that appending leftover entries below does not modify the list held by
        // results.
        List<Experiment> items = new ArrayList<>(results.getItems());
        Map<Long, Experiment> previousEntries = results.getEntries();
        this.resourceCache.update(event.getResourceUrls(), evalContext);
        // Criteria are evaluated against the refreshed resources, the current clock time and this
        // event's priority.
        EvalContext context = evalContext.withResources(this.resourceCache.getResources()).withTime(this.clock.now()).withPriority(event.getPriority());
        Map<Long, Experiment> activeEntries = new HashMap<>();
        Map<String, Variable> experimentVariables = new HashMap<>();
        Map<String, Variable> hotfixVariables = new HashMap<>();
        Map<String, Long> experimentIds = new HashMap<>();
        Set<Long> activeEvents = new HashSet<>();
        List<ChangeEntry> changes = new ArrayList<>();
        VariantNameCollector resolver = VariantNameCollector.create();
        // Computed once from the event-level criteria and reused for every condition entry below.
        boolean criteriaUnmet = !allMatch(event.getCriteria(), context);
        // Hotfix variables are collected when no keys are active or the update is forced.
        if (activeKeys.isEmpty() || force) {
            buildSimplePipeline(event, hotfixVariables, experimentIds, changes, context, this.context);
        }
        Set<String> actionTypes = collectKeys(event, activeKeys, context);
        buildPipeline(event, previousEntries, activeEntries, experimentVariables, activeEvents, experimentIds, changes, resolver, activeKeys, context, this.appKey, this.userId, this.context);
        for (ConditionEntry entry : event.getConditionEntries()) {
            // A style applies when any of its any-criteria match, or when all of its all-criteria
            // match and the event-level criteria also hold. An empty any-list matches nothing, and
            // a null all-list matches everything.
            if (anyMatch(entry.getAnyCriteria(), context) || (allMatch(entry.getAllCriteria(), context) && !criteriaUnmet)) {
                changes.add(entry.getStyle());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        for (Map.Entry<Long, Experiment> entry : previousEntries.entrySet()) {
            // Previous entries that the pipeline did not mark active are carried into the item
            // list sent to listeners.
            if (!activeEntries.containsKey(entry.getKey())) {
                items.add(entry.getValue());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        this.updateNotifier.publish(resolver.getResults());
        updateSnapshot(metaMetaData, experimentVariables, hotfixVariables, experimentIds, activeEvents, actionTypes, changes);
        // Active entries and the combined item list are posted only after the snapshot update has
        // been dispatched.
        dispatchChanges(new SnapshotData(activeEntries, items, -1L));
        ApptimizeLog.verboseForced(logTag, STRINGS[9] + actionTypes);
        ApptimizeLog.infoForced(logTag, STRINGS[8]);
    }

    private static boolean anyMatch(List<Criterion> criteria, EvalContext context) {
        for (Criterion criterion : criteria) {
            // A null result counts as no match.
            Boolean result = criterion.evaluate(context);
            if (result == null || !result.booleanValue()) {
                if (DebugFlags.level != 0) {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private static boolean allMatch(List<Criterion> criteria, EvalContext context) {
        // A null list is treated as satisfied, as is an empty list.
        if (criteria == null) {
            return true;
        }
        for (Criterion criterion : criteria) {
            Boolean result = criterion.evaluate(context);
            if (result == null || !result.booleanValue()) {
                return false;
            }
            if (DebugFlags.level != 0) {
                return true;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(Metadata event, Set<Long> activeKeys, EvalContext context) {
        CriteriaKeyCollector keyCollector = new CriteriaKeyCollector();
        // The same filter instances are given to both the collector and the query runner, so they
        // see one shared filtering state during the visit.
        KeySetFilter keyFilter = new KeySetFilter(activeKeys);
        keyCollector.setKeyFilter(keyFilter);
        TargetingFilter targetingFilter = new TargetingFilter(context);
        keyCollector.setTargetingFilter(targetingFilter);
        QueryRunner engine = new QueryRunner(keyCollector);
        engine.addFilter(keyFilter);
        engine.addFilter(targetingFilter);
        event.accept(engine);
        return keyCollector.getKeys();
    }

    private static void buildPipeline(Metadata event, Map<Long, Experiment> previousEntries, Map<Long, Experiment> activeEntries, Map<String, Variable> experimentVariables, Set<Long> activeEvents, Map<String, Long> experimentIds, List<ChangeEntry> changes, VariantNameCollector resolver, Set<Long> activeKeys, EvalContext context, String appKey, String userId, ParseContext parseContext) {
        // Results land in the maps, sets and list passed in by processUpdate; nothing is returned.
        SnapshotVisitor snapshotVisitor = new SnapshotVisitor(previousEntries, activeEntries, activeEvents, experimentVariables, experimentIds, changes, parseContext);
        ValueVisitor valueVisitor = new ValueVisitor(null);
        ConditionVisitor conditionVisitor = new ConditionVisitor(resolver);
        VisitorChain subTree2 = new VisitorChain(snapshotVisitor, conditionVisitor);
        VisitorChain subTree1 = new VisitorChain(valueVisitor, subTree2);
        TargetingFilter targetingFilter = new TargetingFilter(context);
        VariantPicker visitor = new VariantPicker();
        VisitorState state = new VisitorState();
        KeySetFilter keyFilter = new KeySetFilter(activeKeys);
        ResultCollector collector = new ResultCollector();
        EventVisitor eventVisitor = new EventVisitor(appKey, userId, subTree1);
        eventVisitor.addFilter(targetingFilter);
        eventVisitor.addFilter(keyFilter);
        eventVisitor.addFilter(visitor);
        eventVisitor.addFilter(state);
        eventVisitor.addFilter(collector);
        // These setters create cross-references that constructors cannot, such as the picker back
        // to eventVisitor. All of them must be in place before accept starts the visit.
        state.setVisitor(visitor);
        state.setTargetingFilter(targetingFilter);
        state.setKeyFilter(keyFilter);
        visitor.setEventVisitor(eventVisitor);
        valueVisitor.setTargetingFilter(targetingFilter);
        valueVisitor.setKeyFilter(keyFilter);
        valueVisitor.setVisitorState(state);
        conditionVisitor.setVisitorState(state);
        snapshotVisitor.setCollector(collector);
        snapshotVisitor.setVisitorState(state);
        event.accept(eventVisitor);
    }

    private static void buildSimplePipeline(Metadata event, Map<String, Variable> variables, Map<String, Long> experimentIds, List<ChangeEntry> changes, EvalContext context, ParseContext parseContext) {
        // Writes directly into the caller's hotfix variable map, experiment id map and change
        // list.
        HotfixVariableCollector provider = new HotfixVariableCollector(variables, experimentIds, changes, parseContext);
        DataCollector dataCollector = new DataCollector();
        provider.setDataCollector(dataCollector);
        TargetingFilter targetingFilter = new TargetingFilter(context);
        provider.setTargetingFilter(targetingFilter);
        event.accept(new ProviderVisitor(provider).addFilter(targetingFilter).addFilter(dataCollector));
    }

    private static boolean shouldReplace(MetaMetaData oldEvent, MetaMetaData newEvent) {
        // Reprocess when there is no earlier record, the new priority is strictly higher, the
        // earlier event is not Metadata, or the checkpoint name or context key differs. For
        // example, equal priority 2 with the same checkpoint and key returns false.
        return oldEvent == null || newEvent.getEvent().getPriority() > oldEvent.getEvent().getPriority() || !(oldEvent.getEvent() instanceof Metadata) || !newEvent.getCheckpointName().equals(oldEvent.getCheckpointName()) || !newEvent.getContextKey().equals(oldEvent.getContextKey());
    }

    public synchronized void addListener(SyncStateListener listener) {
        this.listeners.add(listener);
    }

    private synchronized void dispatchChanges(SnapshotData results) {
        // Listeners are notified later on the main thread; the checksum and an empty argument
        // array are then written to the bridge.
        this.context.getRuntime().post(ThreadKind.MAIN, new ResultsDispatchScheduler(this, results));
        this.bridge.write(STRINGS[12], getChecksum(), new Object[0]);
    }

    private synchronized void dispatchReset() {
        this.context.getRuntime().post(ThreadKind.MAIN, new ListenerNotifyScheduler(this));
    }

    private synchronized void dispatchSnapshot(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode mode) {
        // Both snapshots are handed to a task posted to the main thread, so listeners never run on
        // the caller's thread inside this lock.
        this.context.getRuntime().post(ThreadKind.MAIN, new ChangeDispatchScheduler(this, previous, current, mode));
    }

    final boolean isStale() {
        return this.stateRef.get() != this.initialState;
    }

    public MetaMetaData getCurrentEvent() {
        // May return null when the active state has recorded no event.
        return this.stateRef.get().getMetadata();
    }

    public synchronized Set<Long> getActiveKeys() {
        ConfigSnapshot current = this.currentSnapshot.get();
        if (current != null) {
            return current.getActiveEvents();
        }
        // Before any snapshot exists, callers get an empty immutable set rather than null.
        return Collections.emptySet();
    }
}
