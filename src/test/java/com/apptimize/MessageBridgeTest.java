package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every processor a test builds; JUnit makes a new test instance per test, so it
     * starts empty each time.
     */
    private final List<Map<String, Object>> reports = new ArrayList<>();

    /**
     * Records the action of each event it is told of, counts sent messages, and ignores received
     * ones.
     */
    static class Link extends MessengerBase {
        /**
         * Has to be set before the processor sends, because getMessenger dereferences it and would
         * throw NullPointerException while it is null.
         */
        MessageProcessor peer;
        final List<String> events = new ArrayList<>();
        /**
         * One per onSent call; the bound-call test expects exactly one on the sending side and
         * none on the replaying side.
         */
        int sent;

        @Override
        public void onEvent(String action, long timeMs) {
            events.add(action);
        }

        @Override
        public Messenger getMessenger() {
            // This is the routing step: a message sent through this link lands on the other
            // processor's messenger.
            return peer.messenger;
        }

        @Override
        public void onSent(Message msg) {
            sent++;
        }

        @Override
        public void onReceived(Message msg) {
        }
    }

    /**
     * A TimedSession whose checksum is simply the number of names it holds.
     */
    public static class Counter implements TimedSession {
        final List<String> names = new ArrayList<>();
        /**
         * Set by the test to what MethodBinder.build returns; add throws NullPointerException
         * until it is set.
         */
        RemoteCallSender reader;

        public void add(String name) {
            names.add(name);
            // The checksum is taken after the name is added, so the first add writes checksum 1
            // together with its argument.
            reader.write("add", getChecksum(), name);
        }

        @Override
        public long getChecksum() {
            // For example, a Counter holding only "y" reports 1, which the start test expects to
            // see in the report.
            return names.size();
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
    }

    private MessageProcessor processor(Link link) {
        LoadQueue queue = new LoadQueue(new DiagnosticsReporter() {
            @Override
            void trackEvent(EventType type, Map<String, Object> data) {
                reports.add(data);
            }
        }, new RunState(), new ProcessBridge());
        return new MessageProcessor(context, queue, new ModuleController(new Environment(context, "BridgeKey", new ApptimizeOptions(), queue), queue), link);
    }

    /**
     * Three rounds, each idling the main looper and then posting an empty task to EventBus, so
     * that work queued during one round still runs in a later round.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EventBus.post(new ApptimizeTask() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Test
    public void controlMessagesRunTheirCases() throws Exception {
        MessageProcessor processor = processor(new Link());
        // RESTART is sent with both arguments zero and must leave the controller's load queue
        // loading; DISABLE must then set the disabled flag.
        processor.messenger.send(Message.obtain(null, LooperHandler.RESTART, 0, 0));
        settle();
        assertTrue(processor.controller.loadQueue.getState().isLoading());

        processor.messenger.send(Message.obtain(null, LooperHandler.DISABLE));
        settle();
        assertTrue(processor.disabled);
    }

    @Test
    public void aLifecycleMessageReachesTheOtherProcess() {
        Link first = new Link();
        Link second = new Link();
        MessageProcessor one = processor(first);
        // Cross-wired so that each processor's sends arrive at the other one.
        second.peer = one;
        first.peer = processor(second);

        one.lifecycle.sendEmptyMessage(LifecycleHandler.START);
        settle();
        // The START sent on one's lifecycle handler shows up as a "start" event on the second link
        // only.
        assertEquals(Arrays.asList("start"), second.events);
    }

    @Test
    public void aStartingProcessGetsTheOthersChecksumsAndADisableReachesThem() throws Exception {
        Link first = new Link();
        Link second = new Link();
        MessageProcessor one = processor(first);
        MessageProcessor two = processor(second);
        first.peer = two;
        second.peer = one;
        Counter here = new Counter();
        Counter there = new Counter();
        // Built with no bound methods, so the two sides exchange checksums but no calls.
        here.reader = new MethodBinder(here).build(one.bridge);
        there.reader = new MethodBinder(there).build(two.bridge);
        // This gives the other side checksum 1, and starting `one` must produce a report carrying
        // that value as msgChecksum.
        there.names.add("y");

        one.lifecycle.sendEmptyMessage(LifecycleHandler.START);
        settle();
        assertEquals(1L, ((ActionMessage) reports.get(0)).msgChecksum);

        // Apptimize.disable acts through the static core, so the test points it at one's
        // environment and clears it in finally so that later tests do not inherit it.
        Apptimize.core = one.controller.environment;
        try {
            Apptimize.disable();
        } finally {
            Apptimize.core = null;
        }
        settle();
        assertTrue(two.disabled);
    }

    @Test
    public void aBoundCallIsReplayedOnceWithItsArgumentsAndChecksum() throws Exception {
        Link first = new Link();
        Link second = new Link();
        MessageProcessor one = processor(first);
        MessageProcessor two = processor(second);
        first.peer = two;
        second.peer = one;
        Counter here = new Counter();
        Counter there = new Counter();
        // Binding "add" to Counter.add lets a write under that name be replayed on the peer by
        // calling the same method with the same arguments.
        here.reader = new MethodBinder(here).bind("add", Counter.class.getMethod("add", String.class)).build(one.bridge);
        there.reader = new MethodBinder(there).bind("add", Counter.class.getMethod("add", String.class)).build(two.bridge);

        here.add("x");
        settle();
        assertEquals(Arrays.asList("x"), there.names);
        // One send from the writer and none from the peer shows the replayed add does not echo
        // back, and no report appears before a commit.
        assertEquals(1, first.sent);
        assertEquals(0, second.sent);
        assertTrue(reports.isEmpty());

        // Committing 5 yields a report with msgChecksum 5 beside myChecksum 1, which is the peer's
        // count after replaying "x".
        here.reader.commit(5);
        settle();
        ActionMessage report = (ActionMessage) reports.get(0);
        assertEquals(5L, report.msgChecksum);
        assertEquals(1L, report.myChecksum);
    }
}
