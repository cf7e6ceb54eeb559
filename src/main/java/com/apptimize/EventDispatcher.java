/*
 * Builds each kind of event, fills in session, outcome and app ids plus a server-time timestamp,
 * and hands it to an EventUploader that does the queueing and sending. Every send method goes
 * through enqueue, which drops the event once the uploader reports itself closed; otherwise
 * prepareEvent stamps it and handleEvent passes it on. Queue controls such as flush, pause,
 * resume, clear and the origin whitelist are forwarded to the same uploader. loadEvents and
 * countEvents read the stored events under the shared dbLock inside one store transaction.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Builds events, stamps them with ids and server time, and hands them
 * to an EventQueue for delivery.
 */
public class EventDispatcher
{
    /**
     * Process-wide switch shared by every dispatcher; the static initializer sets it to false when
     * the class loads.
     */
    public static boolean sendingEnabled;

    /**
     * @param timeProvider converts device time to server time
     */
    public EventDispatcher(SnapshotSource eventStore, ServerClock timeProvider,
                           RunState runState, ParseContext config,
                           EventQueueLock dbLock, SessionTracker sessionTracker)
    {
        this.eventStore = eventStore;
        this.timeProvider = timeProvider;
        this.runState = runState;
        this.config = config;
        this.dbLock = dbLock;
        this.sessionTracker = sessionTracker;
        // The app id is read from config once here and copied into every event, so later changes
        // in config do not reach events.
        this.appId = this.config.getIds().getAppId();
        try
        {
            // Binds two of this dispatcher's methods, looked up by reflection, under names from
            // the string table, and builds the remote-call sender from the config's bridge.
            bridge = new MethodBinder(this)
                .bind(str(0), EventDispatcher.class.getDeclaredMethod("", Event.class, DeliveryMode.class))
                .bind(str(2), EventDispatcher.class.getDeclaredMethod("", String.class))
                .build(config.getBridge());
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLog.errorForced(TAG, str(1), e);
            // If either reflective lookup fails, the error is logged and a sender with no bindings
            // is built instead, so construction still completes.
            bridge = new MethodBinder(this).build(config.getBridge());
        }
        // The uploader is created last and receives this dispatcher, so every other field is
        // already assigned when it is built.
        queueDelegate = createQueue();
    }

    public void forwardString(String input)
    {
        queueDelegate.forward(input);
    }

    public void flush()
    {
        queueDelegate.flush();
    }

    public void pause()
    {
        queueDelegate.pause();
    }

    public void resume()
    {
        queueDelegate.resume();
    }

    public void clearQueue()
    {
        queueDelegate.clear();
    }

    public void setOriginWhitelist(Set<EventOrigin> origins)
    {
        queueDelegate.setOriginWhitelist(origins);
    }

    /** Hands the prepared event to the queue. */
    protected void handleEvent(Event<?, ?> event, DeliveryMode mode)
    {
        dispatch(event, mode);
    }

    protected void sendCustomEvent(String eventName, EventOrigin origin, Map<String, Object> metrics)
    {
        // Custom, session, heartbeat, batch and update events go out QUEUED, while attributes,
        // startup and properties events go out DIRECT.
        enqueue(CustomEvent.create().name(eventName).origin(origin).metrics(metrics), DeliveryMode.QUEUED);
    }

    protected void sendAttributes(String reason, Map<String, Object> attributes)
    {
        enqueue(AttributesEvent.create().reason(reason).attributes(attributes), DeliveryMode.DIRECT);
    }

    protected void sendSessionData(TimeTriple sessionTimings)
    {
        enqueue(SessionEvent.create().startTime(sessionTimings.getFirstTime())
                .timings(sessionTimings), DeliveryMode.QUEUED);
    }

    protected void sendStartup()
    {
        enqueue(StartupEvent.create(), DeliveryMode.DIRECT);
    }

    protected void sendHeartbeat()
    {
        enqueue(HeartbeatEvent.create(), DeliveryMode.QUEUED);
    }

    protected void sendBatch(int eventCount, Set<Long> testIds, List<TimeTriple> sessionTimingList)
    {
        enqueue(BatchEvent.create().count(eventCount)
                .testIds(testIds)
                .timings(sessionTimingList), DeliveryMode.QUEUED);
    }

    protected void sendUpdate(Set<Long> testIds, List<TimeTriple> sessionTimingList)
    {
        // Update events carry their own server time in addition to the timestamp that stampEvent
        // sets on every event.
        enqueue(UpdateEvent.create().testIds(testIds)
                .timings(sessionTimingList)
                .serverTime(timeProvider.toServerTime(Clock.now())), DeliveryMode.QUEUED);
    }

    protected void sendProperties(List<PropertyMap> properties)
    {
        enqueue(PropertiesEvent.create().properties(properties), DeliveryMode.DIRECT);
    }

    protected void onPropertiesSent(List<PropertyMap> properties)
    {
        // hook for subclasses
    }

    /** Returns all stored events. */
    protected List<JSONObject> loadEvents()
    {
        // The bridge check runs before any storage access.
        config.getBridge().check();
        List<JSONObject> events = new ArrayList<>();
        // Disk access is allowed on the calling thread for the duration of the read, and the
        // previous StrictMode policy is restored in the finally block, even when the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            EventStoreScope scope = this.eventStore.getScope();
            synchronized (dbLock)
            {
                // The lock is reset while it is held, before the transaction opens.
                dbLock.reset();
                EventStoreTransaction store = scope.open();
                try
                {
                    events = store.getEvents();
                    // The transaction is marked successful only if getEvents returned, and end
                    // runs in either case; if getEvents throws, the exception propagates.
                    store.markSuccessful();
                }
                finally
                {
                    store.end();
                }
            }
        }
        finally
        {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return events;
    }

    protected boolean hasPendingEvents()
    {
        // When the bridge is inactive this returns false without opening the store.
        if (!config.getBridge().isActive())
        {
            return false;
        }
        return countEvents() != 0;
    }

    protected int countEvents()
    {
        config.getBridge().check();
        int count;
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            EventStoreScope scope = this.eventStore.getScope();
            synchronized (dbLock)
            {
                EventStoreTransaction store = scope.open();
                try
                {
                    // stored events plus those still pending in the lock
                    count = store.getCount() + dbLock.pendingCount();
                    store.markSuccessful();
                }
                finally
                {
                    store.end();
                }
            }
        }
        finally
        {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return count;
    }

    protected void sendEvents(List<JSONObject> eventsJson, HttpURLConnection connection)
    {
        queueDelegate.send(eventsJson, connection);
    }

    private void dispatch(Event<?, ?> event, DeliveryMode mode)
    {
        queueDelegate.dispatch(event, mode);
    }

    private void enqueue(Event<?, ?> event, DeliveryMode mode)
    {
        // A closed uploader means the event is neither stamped nor handed to handleEvent.
        if (queueDelegate.isClosed())
        {
            return;
        }

        prepareEvent(event);
        // handleEvent is protected, so a subclass that overrides it receives the event already
        // stamped.
        handleEvent(event, mode);
    }

    private void prepareEvent(Event<?, ?> event)
    {
        // Session and outcome ids are read from config on each event, unlike the app id, which was
        // read at construction.
        stampEvent(event, config.getIds().getSessionId(), config.getIds().getOutcomeId());
    }

    private void stampEvent(Event<?, ?> event, long sessionId, long outcomeId)
    {
        setTimes(event, sessionId, outcomeId);
        setTimestamp(event);
    }

    private void setTimestamp(Event<?, ?> event)
    {
        event.setTimestamp(timeProvider.toServerTime(Clock.now()));
    }

    private void setTimes(Event<?, ?> event,
                          long sessionId,
                          long outcomeId)
    {
        event.setSessionId(sessionId);
        event.setOutcomeId(outcomeId);
        event.setAppId(appId);
    }

    private EventUploader createQueue()
    {
        return new EventUploader(this);
    }

    RemoteCallSender bridge;

    final ParseContext config;

    final ServerClock timeProvider;
    final SnapshotSource eventStore;
    final RunState runState;
    /** Lock guarding access to the stored events */
    final EventQueueLock dbLock;
    private EventUploader queueDelegate;
    final SessionTracker sessionTracker;

    static final String TAG;
    private static final String[] strings;
    static
    {
        String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n)
        {
            // Each table entry is decoded once, when the class loads, and later read by index
            // through str.
            strings[n] = decode(encoded[n]);
        }
        TAG = EventDispatcher.class.getSimpleName();
        sendingEnabled = false;
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        // Each char is XORed with a mask picked by its position modulo 5, so length is kept and
        // applying decode twice returns the input; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n)
        {
            int mask;
            switch (n % 5)
            {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    private static String str(int index)
    {
        return strings[index];
    }

    /** Read once when the dispatcher is created. */
    final long appId;
}
