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
    private final Environment eventTracker;
    private final SnapshotSource snapshotSource;
    private String userId;
    private final String appKey;
    private final String appId;
    private final List<ImageRequestHandler> providers;
    private final DiskReader scriptBridge;
    private final UpdateNotifier updateNotifier;
    private final ResourceCache resourceCache;
    private final MetaMetaDataManager initialState;
    private final MetaMetaDataManager defaultState;
    private AtomicReference<ConfigSnapshot> currentSnapshot = new AtomicReference<>();
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    List<ViewStateListener> listeners = new CopyOnWriteArrayList<>();
    private AtomicReference<MetaMetaDataManager> stateRef = new AtomicReference<>();
    private static final String[] STRINGS;

    static {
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
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public SyncManager(MetaMetaDataManager initialState, SnapshotSource snapshotSource, SnapshotSource defaultSnapshot, List<ImageRequestHandler> providers, Environment eventTracker, UpdateNotifier updateNotifier, ResourceCache resourceCache, String appKey, String userId, String appId, ParseContext context, Clock clock) {
        this.stateRef.set(initialState);
        this.initialState = initialState;
        this.snapshotSource = snapshotSource;
        this.providers = providers;
        this.eventTracker = eventTracker;
        this.updateNotifier = updateNotifier;
        this.resourceCache = resourceCache;
        this.appKey = appKey;
        this.appId = appId;
        this.context = context;
        this.clock = clock;
        setUserId(userId);
        Log2.info(logTag, STRINGS[1]);
        this.defaultState = new MetaMetaDataManager(defaultSnapshot, context, true);
        if (this.defaultState.getMetadata() != null) {
            DeviceInfo.exchange(this.stateRef, this.defaultState).reload();
        }
        DiskReader bridge = null;
        try {
            bridge = new MethodBinder(this).bind(STRINGS[0], SyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).bind(STRINGS[4], SyncManager.class.getDeclaredMethod("")).bind(STRINGS[3], SyncManager.class.getDeclaredMethod("", Map.class)).build(context.getTracker());
        } catch (NoSuchMethodException e) {
            Log2.errorForced(logTag, STRINGS[2], e);
            bridge = new MethodBinder(this).build(context.getTracker());
        }
        this.scriptBridge = bridge;
        setUserId(userId);
    }

    @Override // com.apptimize.TimedSession
    public synchronized long getTime() {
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

    @Override // com.apptimize.TimedSession
    public void start() {
    }

    @Override // com.apptimize.TimedSession
    public void stop() {
    }

    @Override // com.apptimize.TimedSession
    public void reset() {
    }

    public synchronized void publishEvent(ConfigBuilder event, String checkpointName, String location, SnapshotData changes, Set<Long> activeKeys, boolean relaunchApp, EvalContext evalContext, ApptimizeTask callback) {
        if (!isStale()) {
            queueEvent(event, checkpointName, location, false, changes, activeKeys, relaunchApp, evalContext, callback);
            if (DebugFlags.level == 0) {
                return;
            }
        }
        MetaMetaData fallback = new MetaMetaData(this.appId, checkpointName, location, this.context.getRuntime().getVersionName(), this.context.getRuntime().getVersionCode(), event, activeKeys, DeviceInfo.current(), false);
        this.initialState.setMetadata(fallback);
        if (callback != null) {
            callback.run();
        }
    }

    public ConfigSnapshot getCurrentSnapshot() {
        return this.currentSnapshot.get();
    }

    public synchronized void applyChanges(SnapshotData changes, Set<Long> activeKeys, boolean relaunchApp, EvalContext evalContext, ApptimizeTask callback) {
        int level = DebugFlags.level;
        MetaMetaDataManager observer = this.stateRef.get();
        MetaMetaData top = observer.getMetadata();
        if (top != null) {
            BaseEvent event = top.getEvent();
            boolean applied = false;
            if (event instanceof ConfigBuilder) {
                runCallback(event, new ApplyMetadataTask(this, observer, event, changes, top, activeKeys, relaunchApp, evalContext, callback));
                applied = level == 0;
            }
            if (!applied) {
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ConfigSnapshot snapshot = SnapshotFactory.create(this.snapshotSource.load(), this.context);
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
        Log2.debugForced(logTag, STRINGS[7]);
        callback.run();
    }

    synchronized void applyStateChange(MetaMetaDataManager observer, BaseEvent baseEvent, SnapshotData changes, MetaMetaData metaMetaData, Set<Long> activeKeys, boolean relaunchApp, EvalContext evalContext) {
        MetaMetaData current = observer.getMetadata();
        if (current == null || current.getEvent().getPriority() <= baseEvent.getPriority()) {
            ConfigBuilder event = (ConfigBuilder) baseEvent;
            processUpdate(event, changes, metaMetaData, activeKeys, relaunchApp, evalContext);
        }
    }

    public void setUserId(String customerId) {
        this.userId = customerId;
    }

    static ApptimizeTask wrapCallback(BaseEvent event, PreprocessorChain<ImageRequestHandler> providers, ApptimizeTask callback) {
        return new PreprocessAndCompleteTask(providers, callback, event);
    }

    private static ApptimizeTask createCallback(BaseEvent event, PreprocessorChain<ImageRequestHandler> providers, ApptimizeTask callback) {
        return new PreprocessAndNotifyTask(providers, callback, event);
    }

    private void runWrapped(BaseEvent event, ApptimizeTask task) {
        wrapCallback(event, PreprocessorChain.of(this.providers), task).run();
    }

    private void runCallback(BaseEvent event, ApptimizeTask task) {
        createCallback(event, PreprocessorChain.of(this.providers), task).run();
    }

    void refreshIfNeeded() {
        if (this.context.getTracker().isAvailable() && isStale() && this.stateRef.get() == this.defaultState) {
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

    public void handleEvent(ConfigBuilder event) {
        this.pendingRequests.set(0);
        MetaMetaDataManager observer = DeviceInfo.exchange(this.stateRef, this.defaultState);
        Log2.info(logTag, STRINGS[15]);
        observer.reload();
        observer.persist();
        this.eventTracker.refreshMetadata(event, null, "", true);
        try {
            this.scriptBridge.write(STRINGS[13], getTime(), new Object[]{JsonConverter.toMap(event.toJson())});
        } catch (JSONException e) {
            Log2.warningForced(logTag, STRINGS[14], e);
            this.context.getScheduler().report(EventType.PARSE_ERROR, e);
        }
    }

    public void notifyChange() {
        this.defaultState.reload();
        MetaMetaDataManager observer = DeviceInfo.exchange(this.stateRef, this.initialState);
        MetaMetaData metaData = observer.getMetadata();
        BaseEvent event = metaData != null ? metaData.getEvent() : null;
        if (event instanceof ConfigBuilder) {
            this.eventTracker.refreshMetadata((ConfigBuilder) event, metaData.getLocation(), metaData.getCheckpointName(), true);
        }
        this.scriptBridge.write(STRINGS[6], getTime(), new Object[]{null});
    }

    public void handlePayload(Map<Object, Object> payload) {
        if (payload == null) {
            notifyChange();
            if (DebugFlags.level == 0) {
                return;
            }
        }
        ConfigBuilder event = null;
        try {
            event = ConfigBuilder.fromJson(JsonConverter.toJson(payload), this.context);
        } catch (JSONException e) {
            Log2.warningForced(logTag, STRINGS[5], e);
            this.context.getScheduler().report(EventType.PARSE_ERROR, e);
        }
        if (event != null) {
            handleEvent(event);
        }
    }

    synchronized void queueEvent(ConfigBuilder event, String checkpointName, String location, boolean spawned, SnapshotData changes, Set<Long> activeKeys, boolean relaunchApp, EvalContext evalContext, ApptimizeTask callback) {
        MetaMetaDataManager observer = this.stateRef.get();
        MetaMetaData oldEvent = observer.getMetadata();
        MetaMetaData newEvent = new MetaMetaData(this.appId, checkpointName, location, this.context.getRuntime().getVersionName(), this.context.getRuntime().getVersionCode(), event, activeKeys, DeviceInfo.current(), true);
        boolean queue = true;
        if (!spawned) {
            queue = shouldReplace(oldEvent, newEvent);
        }
        if (queue) {
            int priority = event.getPriority();
            runWrapped(event, new ProcessUpdateTask(this, observer, priority, newEvent, event, changes, activeKeys, relaunchApp, evalContext, callback));
        } else {
            observer.setMetadata(newEvent);
            if (callback != null) {
                callback.run();
            }
        }
    }

    private static Map<String, Map<Object, Object>> serializeSnapshots(Map<String, Wrapper> snapshots) throws JSONException {
        Map<String, Map<Object, Object>> ret = new HashMap<>();
        for (Map.Entry<String, Wrapper> snapshot : snapshots.entrySet()) {
            ret.put(snapshot.getKey(), JsonConverter.toMap(snapshot.getValue().toJson()));
            if (DebugFlags.level != 0) {
                break;
            }
        }
        return ret;
    }

    private Map<String, Wrapper> deserializeSnapshots(Map<String, Map<Object, Object>> snapshots) throws JSONException {
        Map<String, Wrapper> ret = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> snapshot : snapshots.entrySet()) {
            try {
                ret.put(snapshot.getKey(), (Wrapper) DebugFlags2.parse(JsonConverter.toJson(snapshot.getValue()), this.context));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        return ret;
    }

    private synchronized void restoreSnapshot(Map<Object, Object> meta, Map<String, Map<Object, Object>> active, Map<String, Map<Object, Object>> held, Map<String, Long> versions, Set<Long> activeEvents, Set<String> actionTypes, List<Object> actionKeysets) {
        try {
            ConfigSnapshot next = new ConfigSnapshot(MetaMetaData.fromJson(JsonConverter.toJson(meta), this.context), deserializeSnapshots(active), deserializeSnapshots(held), versions, activeEvents, actionTypes, ChangeEntry.parseAll(JsonConverter.toJson(actionKeysets)));
            ConfigSnapshot previous = this.currentSnapshot.getAndSet(next);
            dispatchSnapshot(previous, next, UpdateMode.RESTORED);
        } catch (JSONException e) {
            Log2.warningForced(logTag, STRINGS[16], e);
            this.context.getScheduler().report(EventType.PARSE_ERROR, e);
        } catch (ConfigException e2) {
            Log2.warningForced(logTag, STRINGS[17], e2);
            this.context.getScheduler().report(EventType.PARSE_ERROR, e2);
        }
    }

    private synchronized void updateSnapshot(MetaMetaData event, Map<String, Wrapper> active, Map<String, Wrapper> held, Map<String, Long> versions, Set<Long> activeEvents, Set<String> actionTypes, List<ChangeEntry> actionKeysets) {
        ConfigSnapshot next = new ConfigSnapshot(event, active, held, versions, activeEvents, actionTypes, actionKeysets);
        ConfigSnapshot previous = this.currentSnapshot.getAndSet(next);
        dispatchSnapshot(previous, next, UpdateMode.UPDATED);
        try {
            this.scriptBridge.write(STRINGS[10], getTime(), new Object[]{JsonConverter.toMap(event.toJson()), serializeSnapshots(active), serializeSnapshots(held), versions, activeEvents, actionTypes, JsonConverter.toList(ChangeEntry.toJson(actionKeysets))});
        } catch (JSONException e) {
            Log2.warningForced(logTag, STRINGS[11], e);
            this.context.getScheduler().report(EventType.PARSE_ERROR, e);
        }
    }

    synchronized void processUpdate(ConfigBuilder event, SnapshotData changes, MetaMetaData metaMetaData, Set<Long> activeKeys, boolean relaunchApp, EvalContext evalContext) {
        List<Experiment> mergedChanges = new ArrayList<>(changes.getItems());
        Map<Long, Experiment> changeMap = changes.getEntries();
        this.resourceCache.update(event.getResourceUrls(), evalContext);
        EvalContext context = evalContext.withResources(this.resourceCache.getResources()).withTime(this.clock.now()).withPriority(event.getPriority());
        Map<Long, Experiment> activeAllocations = new HashMap<>();
        Map<String, Wrapper> keysets = new HashMap<>();
        Map<String, Wrapper> activeVersions = new HashMap<>();
        Map<String, Long> tmpDownloadedResources = new HashMap<>();
        Set<Long> activeEvents = new HashSet<>();
        Set<String> processedEvents = new HashSet<>();
        List<ChangeEntry> actionKeysets = new ArrayList<>();
        Resolver pendingRefresh = Resolver.create();
        boolean refreshForDefaultTrial = !allMatch(event.getCriteria(), context);
        if (activeKeys.isEmpty() || relaunchApp) {
            buildSimplePipeline(event, activeVersions, tmpDownloadedResources, actionKeysets, context, this.context);
        }
        Set<String> actionTypes = collectKeys(event, activeKeys, context);
        buildPipeline(event, changeMap, activeAllocations, keysets, activeEvents, tmpDownloadedResources, actionKeysets, pendingRefresh, activeKeys, context, this.appKey, this.userId, this.context);
        for (ConditionEntry cEntry : event.getConditionEntries()) {
            if (anyMatch(cEntry.getAnyCriteria(), context) || (allMatch(cEntry.getAllCriteria(), context) && !refreshForDefaultTrial)) {
                actionKeysets.add(cEntry.getStyle());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        for (Map.Entry<Long, Experiment> evt2 : changeMap.entrySet()) {
            Long key = evt2.getKey();
            if (!activeAllocations.containsKey(key)) {
                mergedChanges.add(evt2.getValue());
            }
            if (DebugFlags.level != 0) {
                break;
            }
        }
        this.updateNotifier.publish(pendingRefresh.getResults());
        updateSnapshot(metaMetaData, keysets, activeVersions, tmpDownloadedResources, activeEvents, actionTypes, actionKeysets);
        dispatchChanges(new SnapshotData(activeAllocations, mergedChanges, -1L));
        Log2.verboseForced(logTag, STRINGS[9] + actionTypes);
        Log2.infoForced(logTag, STRINGS[8]);
    }

    private static boolean anyMatch(List<Criterion> triggers, EvalContext context) {
        for (Criterion trigger : triggers) {
            Boolean result = trigger.evaluate(context);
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

    private static boolean allMatch(List<Criterion> triggers, EvalContext context) {
        if (triggers == null) {
            return true;
        }
        for (Criterion trigger : triggers) {
            Boolean result = trigger.evaluate(context);
            if (result == null || !result.booleanValue()) {
                return false;
            }
            if (DebugFlags.level != 0) {
                return true;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ConfigBuilder event, Set<Long> activeKeys, EvalContext context) {
        QueryBuilder queryBuilder = new QueryBuilder();
        KeySetFilter keyFilter = new KeySetFilter(activeKeys);
        queryBuilder.setKeyFilter(keyFilter);
        ContextHolder contextHolder = new ContextHolder(context);
        queryBuilder.setContextHolder(contextHolder);
        QueryRunner engine = new QueryRunner(queryBuilder);
        engine.addFilter(keyFilter);
        engine.addFilter(contextHolder);
        event.accept(engine);
        return queryBuilder.getKeys();
    }

    private static void buildPipeline(ConfigBuilder event, Map<Long, Experiment> activeAllocations, Map<Long, Experiment> newHoldouts, Map<String, Wrapper> activeKeysets, Set<Long> activeEvents, Map<String, Long> downloadedResources, List<ChangeEntry> actionKeysets, Resolver resolver, Set<Long> activeKeys, EvalContext context, String appKey, String userId, ParseContext parseContext) {
        SnapshotVisitor snapshotVisitor = new SnapshotVisitor(activeAllocations, newHoldouts, activeEvents, activeKeysets, downloadedResources, actionKeysets, parseContext);
        ValueVisitor valueVisitor = new ValueVisitor(null);
        ConditionVisitor conditionVisitor = new ConditionVisitor(resolver);
        VisitorChain subTree2 = new VisitorChain(snapshotVisitor, conditionVisitor);
        VisitorChain subTree1 = new VisitorChain(valueVisitor, subTree2);
        ContextHolder contextHolder = new ContextHolder(context);
        Visitor visitor = new Visitor();
        VisitorState state = new VisitorState();
        KeySetFilter keysetFilter = new KeySetFilter(activeKeys);
        ResultCollector collector = new ResultCollector();
        EventVisitor eventVisitor = new EventVisitor(appKey, userId, subTree1);
        eventVisitor.addFilter(contextHolder);
        eventVisitor.addFilter(keysetFilter);
        eventVisitor.addFilter(visitor);
        eventVisitor.addFilter(state);
        eventVisitor.addFilter(collector);
        state.setVisitor(visitor);
        state.setContextHolder(contextHolder);
        state.setKeyFilter(keysetFilter);
        visitor.setEventVisitor(eventVisitor);
        valueVisitor.setContextHolder(contextHolder);
        valueVisitor.setKeyFilter(keysetFilter);
        valueVisitor.setVisitorState(state);
        conditionVisitor.setVisitorState(state);
        snapshotVisitor.setCollector(collector);
        snapshotVisitor.setVisitorState(state);
        event.accept(eventVisitor);
    }

    private static void buildSimplePipeline(ConfigBuilder event, Map<String, Wrapper> activeKeysets, Map<String, Long> downloadedResources, List<ChangeEntry> actionKeysets, EvalContext context, ParseContext parseContext) {
        ValueProvider provider = new ValueProvider(activeKeysets, downloadedResources, actionKeysets, parseContext);
        DataCollector dataCollector = new DataCollector();
        provider.setDataCollector(dataCollector);
        ContextHolder contextHolder = new ContextHolder(context);
        provider.setContextHolder(contextHolder);
        event.accept(new ProviderVisitor(provider).addFilter(contextHolder).addFilter(dataCollector));
    }

    private static boolean shouldReplace(MetaMetaData oldEvent, MetaMetaData newEvent) {
        return oldEvent == null || newEvent.getEvent().getPriority() > oldEvent.getEvent().getPriority() || !(oldEvent.getEvent() instanceof ConfigBuilder) || !newEvent.getCheckpointName().equals(oldEvent.getCheckpointName()) || !newEvent.getContextKey().equals(oldEvent.getContextKey());
    }

    public synchronized void addListener(ViewStateListener listener) {
        this.listeners.add(listener);
    }

    private synchronized void dispatchChanges(SnapshotData changes) {
        this.context.getRuntime().post(ThreadKind.MAIN, new StoreResultsTask(this, changes));
        this.scriptBridge.write(STRINGS[12], getTime(), new Object[0]);
    }

    private synchronized void dispatchReset() {
        this.context.getRuntime().post(ThreadKind.MAIN, new ListenerNotifyScheduler(this));
    }

    private synchronized void dispatchSnapshot(ConfigSnapshot previous, ConfigSnapshot current, UpdateMode mode) {
        this.context.getRuntime().post(ThreadKind.MAIN, new ChangeDispatchScheduler(this, previous, current, mode));
    }

    final boolean isStale() {
        return this.stateRef.get() != this.initialState;
    }

    public MetaMetaData getCurrentEvent() {
        return this.stateRef.get().getMetadata();
    }

    public synchronized Set<Long> getActiveKeys() {
        ConfigSnapshot current = this.currentSnapshot.get();
        if (current != null) {
            return current.getActiveEvents();
        }
        return Collections.emptySet();
    }
}
