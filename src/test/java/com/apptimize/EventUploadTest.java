/*
 * Tests how EventDispatcher stores analytics events and uploads them to the fake backend, whose
 * server.posted records each body and whose failing flag makes uploads fail. The first test goes
 * through the Apptimize facade after a full setup. The others build a dispatcher by hand in
 * start(), from a LoadQueue's store, a SessionTracker and helper objects, and call it on the SDK
 * thread through run(). count() and load() also read through run(), so they see the store after
 * pending work. Custom events are only stored; some other sends upload the stored events together
 * with their own event.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest extends BackendCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private EventDispatcher dispatcher;
    private SessionTracker session;

    @Test
    public void eventTrackedThroughTheFacadeIsStoredAndUploaded() throws Exception {
        Apptimize.setup(context, "AppKeyForTests", new ApptimizeOptions().setServerUrl(server.address()));
        Apptimize.track("purchase");
        Apptimize.setCustomerUserId("user-1");
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("tier", "gold"));
        waitForSdkThread();

        // The newest batch carries the customer id, the purchase event is second to last and the
        // attributes event is last.
        JSONObject batch = lastBatch();
        assertEquals("user-1", batch.getString("userId"));
        JSONArray events = batch.getJSONArray("events");
        assertEquals("purchase", events.getJSONObject(events.length() - 2).getString("name"));
        assertEquals("gold", events.getJSONObject(events.length() - 1).getJSONObject("attributes").getString("tier"));
        dispatcher = Apptimize.core.eventTracker.dispatcher;
        // Zero stored events after the uploads means nothing was left behind in the store.
        assertEquals(0, count());
    }

    @Test
    public void queuedEventsWaitAndGoInOrderWithTheNextDirectOne() throws Exception {
        // Tracked custom events are stored, not sent: two in the store and nothing posted.
        start();
        track("first");
        track("second");
        assertEquals(2, count());
        assertEquals(0, server.posted.size());

        // An attributes send uploads at once and carries the queued events first, in the order
        // they were tracked, leaving the store empty.
        run(() -> dispatcher.sendAttributes("", Collections.<String, Object>singletonMap("a", 1)));
        JSONArray events = lastBatch().getJSONArray("events");
        assertEquals(3, events.length());
        assertEquals("first", events.getJSONObject(0).getString("name"));
        assertEquals("second", events.getJSONObject(1).getString("name"));
        assertEquals("attributes", events.getJSONObject(2).getString("type"));
        assertEquals(0, count());
    }

    @Test
    public void failedUploadKeepsTheEventsForTheNextOne() throws Exception {
        start();
        // With the backend failing, the startup event survives in the store; once the backend
        // recovers, flush uploads that one event and the store empties.
        server.failing = true;
        run(() -> dispatcher.sendStartup());
        assertEquals(1, count());

        server.failing = false;
        dispatcher.flush();
        waitForSdkThread();
        assertEquals(1, lastBatch().getJSONArray("events").length());
        assertEquals(0, count());
    }

    @Test
    public void whileSendingIsOffEventsStayStoredUntilItTurnsOn() throws Exception {
        start();
        // With sending disabled, even a flush posts nothing and the event stays stored.
        // Re-enabling sending triggers the upload without another flush.
        session.setSendingDisabled(true);
        run(() -> dispatcher.sendStartup());
        dispatcher.flush();
        waitForSdkThread();
        assertEquals(0, server.posted.size());
        assertEquals(1, count());

        session.setSendingDisabled(false);
        waitForSdkThread();
        assertEquals(1, server.posted.size());
        assertEquals(0, count());
    }

    @Test
    public void whitelistDropsOtherOriginsAndClearEmptiesTheStore() throws Exception {
        start();
        // Only APP-origin events pass, so the JSON-origin event is never stored.
        dispatcher.setOriginWhitelist(EnumSet.of(EventOrigin.APP));
        track("kept");
        run(() -> dispatcher.sendCustomEvent("dropped", EventOrigin.JSON, null));
        List<JSONObject> stored = load();
        assertEquals(1, stored.size());
        assertEquals("kept", stored.get(0).getString("name"));

        dispatcher.clearQueue();
        assertEquals(0, count());
    }

    private void start() {
        // Without Apptimize.setup, the queue's context, key and options are filled in here, and
        // its store is activated before the dispatcher is given it.
        LoadQueue queue = new LoadQueue(new DiagnosticsReporter(), new RunState(), new ProcessBridge());
        queue.context = context;
        queue.appKey = "AppKeyForTests";
        queue.options = new ApptimizeOptions().setServerUrl(server.address());
        queue.getStore().setActive(true);
        session = new SessionTracker();
        dispatcher = new EventDispatcher(new SnapshotSource(context, "events"), new ServerClock(), queue.getStore(),
                queue, new EventQueueLock(), session);
    }

    private void track(String name) {
        run(() -> dispatcher.sendCustomEvent(name, EventOrigin.APP, null));
    }

    private int count() {
        // A one-element array carries the result out of the lambda, which can capture only
        // effectively final locals.
        final int[] count = new int[1];
        run(() -> count[0] = dispatcher.countEvents());
        return count[0];
    }

    private List<JSONObject> load() {
        final Object[] events = new Object[1];
        run(() -> events[0] = dispatcher.loadEvents());
        return (List<JSONObject>) events[0];
    }

    private JSONObject lastBatch() throws Exception {
        // Fails clearly when nothing was posted, instead of indexing the list at -1.
        assertTrue(server.posted.size() > 0);
        return new JSONObject(server.posted.get(server.posted.size() - 1));
    }

    private static void waitForSdkThread() {
        run(() -> { });
    }

    // runs the action on the SDK thread, then waits for what it queued
    private static void run(Runnable action) {
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
                action.run();
            }
        });
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
            }
        });
    }
}
