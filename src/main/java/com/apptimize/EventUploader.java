/*
 * Moves events from the dispatcher into the store and then to the backend. The entry points
 * dispatch, forward, setOriginWhitelist, clear and pause only queue tasks on the EventBus, so
 * store changes happen in order on the SDK thread. dispatch also counts the event in dbLock until
 * it is stored. upload loads the stored events and passes them, with a new connection, to the
 * dispatcher. handlePostedEntries posts the store summary and the entries as gzipped JSON and
 * deletes that many events on a 2xx reply. Every store access is made while holding dbLock's
 * monitor.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stores the dispatcher's events in SQLite on the SDK thread and posts them to the backend.
class EventUploader {
    static final String TAG = EventUploader.class.getSimpleName();
    static final String USER_ID = "userId";

    final EventDispatcher dispatcher;
    boolean initialized;
    final Object lock = new Object();
    final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    private final List<QueueListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The origins that may enter the store; while null, every event is let through. It is set by
     * applyWhitelist.
     */
    private Set whitelist;

    EventUploader(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        dispatcher.sessionTracker.uploader = this;
        // Initialization runs later on the SDK thread; flush calls ensureInitialized so an upload
        // never runs first.
        EventBus.enqueue(new InitCompleteTask(this));
    }

    void initialize() {
        new DatabaseTaskScheduler(helper()).run();
    }

    DatabaseHelper helper() {
        return dispatcher.eventStore.getScope();
    }

    static void ensureInitialized(EventUploader uploader) {
        if (!uploader.initialized) {
            new InitCompleteTask(uploader).run();
        }
    }

    // once the SDK has stopped
    boolean isClosed() {
        // The uploader counts as closed whenever the run state is not loading, and upload then
        // does nothing.
        return !dispatcher.runState.isLoading();
    }

    void register(QueueListener listener) {
        listeners.add(listener);
    }

    void dispatch(Event<?, ?> event, DeliveryMode mode) {
        // Counted before queuing, so pendingCount includes events still waiting for the SDK
        // thread. The finally in addEntryInternal releases the count whether the event is stored,
        // filtered out or fails.
        dispatcher.dbLock.add();
        EventBus.enqueue(new AddEntryTask(this, event, mode));
    }

    static void addEntryInternal(EventUploader uploader, Event<?, ?> event, DeliveryMode mode) {
        EventQueueLock dbLock = uploader.dispatcher.dbLock;
        try {
            // Events with no origin always pass. An origin outside a non-null whitelist drops the
            // event; the return still runs the finally but skips the direct upload. For example, a
            // whitelist of {APP} drops a JSON-origin event.
            if (uploader.whitelist != null && event.origin != null && !uploader.whitelist.contains(event.origin)) {
                return;
            }
            JSONObject json = event.toJson();
            synchronized (dbLock) {
                uploader.helper().addEvent(json.toString());
            }
            // Listeners are told only about events that were stored.
            for (QueueListener listener : uploader.listeners) {
                listener.onEvent(json);
            }
        } catch (JSONException e) {
            ApptimizeLog.error(TAG, "", e);
        } finally {
            dbLock.remove();
        }
        // Runs after the count is released. A DIRECT event triggers an immediate upload, even when
        // its JSON conversion failed.
        if (mode == DeliveryMode.DIRECT) {
            uploader.upload();
        }
    }

    void forward(String userId) {
        EventBus.enqueue(new UserIdTask(this, userId));
    }

    static void setUserIdInternal(EventUploader uploader, String userId) {
        synchronized (uploader.dispatcher.dbLock) {
            uploader.helper().putString(USER_ID, userId);
        }
    }

    void setOriginWhitelist(Set<EventOrigin> origins) {
        EventBus.enqueue(new ApplyWhitelistTask(this, origins));
    }

    static void applyWhitelist(EventUploader uploader, Set whitelist) {
        uploader.whitelist = whitelist;
    }

    void clear() {
        EventBus.enqueue(new ClearEventsTask(this));
    }

    static void cleanup(EventUploader uploader) {
        synchronized (uploader.dispatcher.dbLock) {
            uploader.helper().deleteAllEvents();
        }
    }

    void pause() {
        synchronized (lock) {
            CountDownLatch latch = new CountDownLatch(1);
            // Only one pause can be pending at a time; a second pause before the first is released
            // discards its new latch.
            if (latchRef.compareAndSet(null, latch)) {
                EventBus.enqueue(new AwaitLatchTask(this, latch));
            }
        }
    }

    void resume() {
        CountDownLatch latch = latchRef.get();
        // Does nothing when no pause latch is set.
        if (latch != null) {
            Dispatcher.post(TAG, new ReleaseLatchTask(this, latch));
        }
    }

    void flush() {
        // The caller waits until initialization and one upload attempt have run on the SDK thread.
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                ensureInitialized(EventUploader.this);
                upload();
            }
        });
    }

    // on the SDK thread
    void upload() {
        // Nothing is sent while the uploader is closed, while sending is disabled, or when nothing
        // is stored.
        if (isClosed() || dispatcher.sessionTracker.isSendingDisabled()) {
            return;
        }
        List<JSONObject> events = dispatcher.loadEvents();
        if (events.isEmpty()) {
            return;
        }
        try {
            // Each upload opens a new connection. A bad URL or a failure to open is logged, and
            // the events stay stored.
            dispatcher.sendEvents(events, (HttpURLConnection) new URL(uploadUrl()).openConnection());
        } catch (IOException e) {
            ApptimizeLog.warning(TAG, "", e);
        }
    }

    void send(List<JSONObject> events, HttpURLConnection connection) {
        Dispatcher.post(TAG, new EntryPostTask(this, events, connection));
    }

    // Posts the entries with the stored values, and drops them from the store once the backend took them.
    void handlePostedEntries(List entries, HttpURLConnection connection) {
        try {
            JSONObject batch;
            // The summary is read in its own transaction under dbLock, which is marked successful
            // before it is ended.
            synchronized (dispatcher.dbLock) {
                EventStoreTransaction store = helper().open();
                try {
                    batch = store.getSummary();
                    store.markSuccessful();
                } finally {
                    store.end();
                }
            }
            // The entries go under "events" in the summary object, so a summary key with that name
            // would be replaced.
            batch.put("events", new JSONArray(entries));
            connection.setDoOutput(true);
            // try-with-resources closes the gzip stream, which completes the compressed body
            // before the response code is read.
            try (OutputStream out = new GZIPOutputStream(connection.getOutputStream())) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division accepts 200 to 299; for example, 204/100 is 2 and 304/100 is 3.
            if (code / 100 == 2) {
                dispatcher.timeProvider.sync(connection.getDate());
                synchronized (dispatcher.dbLock) {
                    // Deletes as many events as were posted. On a non-2xx reply or an exception
                    // nothing is deleted, and the events stay stored.
                    helper().deleteEvents(entries.size());
                }
            } else {
                ApptimizeLog.warning(TAG, "");
            }
        } catch (IOException | JSONException e) {
            ApptimizeLog.warning(TAG, "", e);
        } finally {
            // The connection is disconnected on every path, including failures.
            connection.disconnect();
        }
    }

    private String uploadUrl() {
        // The URL is rebuilt from the current config and app key on every upload.
        return new SdkConfig(dispatcher.config.getConfig(), dispatcher.config.appKey).eventsUrl();
    }
}
