/*
 * Tests how the SDK's lifecycle tracking turns activity events into app-level started,
 * foregrounded and backgrounded callbacks, new sessions with event uploads, and fragment
 * notifications. Activities are driven with Robolectric controllers. Backgrounding waits for a
 * timer, so tests idle the main looper 600 ms to pass it, or 300 ms to stay inside it. recorder
 * logs listener callbacks into heard, and listenForForeground logs each willRefreshMetadata flag.
 * Tests post a NoopTask to wait for the SDK thread before checking its results.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends BackendCase {
    private final List<String> heard = new ArrayList<>();

    private final AppLifecycleListener recorder = new AppLifecycleListener() {
        @Override
        public void onAppStarted(Activity activity) {
            heard.add("started");
        }

        @Override
        public void onAppForegrounded(Activity activity) {
            heard.add("foregrounded");
        }

        @Override
        public void onAppBackgrounded() {
            heard.add("backgrounded");
        }
    };

    /**
     * Only foreground notifications are kept; metadata state changes are ignored.
     */
    private static List<Boolean> listenForForeground() {
        final List<Boolean> foregrounded = new ArrayList<>();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> stateFlags) {
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                foregrounded.add(willRefreshMetadata);
            }
        });
        return foregrounded;
    }

    // The session id of the uploaded event of this name, or null while it is not uploaded.
    private Long uploadedSessionId(String name) throws Exception {
        // Batches are scanned in the order they were posted, and the first matching event wins.
        for (String batch : server.posted) {
            JSONArray events = new JSONObject(batch).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                // optString lets events without a name, such as attribute events, be skipped
                // without throwing.
                if (name.equals(events.getJSONObject(i).optString("name"))) {
                    return events.getJSONObject(i).getLong("sessionId");
                }
            }
        }
        return null;
    }

    @Test
    public void anActivityBringsTheAppToTheForegroundAndStoppingItSendsItToTheBackgroundAfterTheTimer() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions());
        List<Boolean> foregrounded = listenForForeground();
        Apptimize.core.lifecycleTracker.register(recorder);

        // setup() runs create, start and resume, so "started" and "foregrounded" are heard
        // synchronously.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("started", "foregrounded"), heard);
        // The foreground notification comes from the SDK thread, so the barrier is needed before
        // it is checked; the first foreground reports false.
        EventBus.post(new NoopTask(Apptimize.core));
        assertEquals(List.of(false), foregrounded);

        activity.pause().stop();
        // Stopping alone does not background the app; the callback comes only once the timer has
        // run.
        assertEquals(2, heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of("started", "foregrounded", "backgrounded"), heard);

        // Returning from the background yields another "foregrounded" but no second "started".
        activity.start().resume();
        assertEquals(List.of("started", "foregrounded", "backgrounded", "foregrounded"), heard);
    }

    @Test
    public void eachSessionHasANewIdAndItsEventsUploadWhenTheAppGoesToTheBackground() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions().setServerUrl(server.address()));
        List<Boolean> foregrounded = listenForForeground();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Each round tracks an event, checks it is not uploaded while in the foreground, sends the
        // app to the background so the upload happens, then resumes into a new session.
        for (String name : new String[] {"first", "second"}) {
            Apptimize.track(name);
            EventBus.post(new NoopTask(Apptimize.core));
            assertNull(uploadedSessionId(name));
            activity.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            EventBus.post(new NoopTask(Apptimize.core));
            activity.restart().resume();
        }
        // Both returns to the foreground announce a metadata refresh.
        assertEquals(List.of(true, true), foregrounded.subList(0, 2));
        // The cast unboxes, so an event that was never uploaded fails with an exception instead of
        // comparing.
        assertNotEquals(0L, (long) uploadedSessionId("first"));
        assertNotEquals(0L, (long) uploadedSessionId("second"));
        // Separate sessions give the two events different session ids.
        assertNotEquals(uploadedSessionId("first"), uploadedSessionId("second"));
    }

    @Test
    public void comingBackBeforeTheTimerEndsKeepsTheAppInTheForeground() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions());
        Apptimize.core.lifecycleTracker.register(recorder);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        // 300 ms stays inside the timer; resuming then cancels the pending backgrounding, so even
        // after 600 ms more no "backgrounded" is heard.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        activity.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of("started", "foregrounded"), heard);
    }

    @Test
    public void aLateListenerHearsTheCurrentStateAndSetupReplaysAResumedActivity() {
        // The activity is already resumed before setup, which is given the activity itself; idling
        // lets the replay of that activity run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Apptimize.setup(activity, "AppKeyForTests", new ApptimizeOptions());
        shadowOf(Looper.getMainLooper()).idle();

        // Registered late, the listener receives the current state at once and hears only
        // "started".
        Apptimize.core.lifecycleTracker.register(recorder);
        assertEquals(List.of("started"), heard);
    }

    @Test
    public void theKillSwitchMutesTheCallbacks() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions());
        LifecycleCallbackWrapper wrapper = new LifecycleCallbackWrapper(Apptimize.guard, recorder);
        // Heard while the guard is off; once setEnabled(true) is called, the wrapper drops every
        // callback.
        wrapper.onAppBackgrounded();
        Apptimize.guard.setEnabled(true);
        wrapper.onAppBackgrounded();
        wrapper.onAppForegrounded(null);
        assertEquals(List.of("backgrounded"), heard);
        assertTrue(Apptimize.guard.isEnabled());
    }

    @Test
    public void fragmentHookCallbacksReachTheListenersOfTheLifecycle() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions());
        // The hooks below call invokeAfter with a placeholder Method and a plain Object as the
        // fragment. The attach hook takes its activity from argument 0, and the view hook takes
        // its view from the result parameter.
        LifecycleHookRegistry registry = Apptimize.core.lifecycle.fragmentHooks;
        Apptimize.core.lifecycle.addFragmentListener(new FragmentLifecycleListener() {
            public void onActivityEvent(Object fragment, Activity activity) {
                heard.add("attached");
            }

            public void onCreated(Object fragment) {
                heard.add("created");
            }

            public void onStarted(Object fragment) {
                heard.add("started");
            }

            public void onStopped(Object fragment) {
                heard.add("stopped");
            }

            public void onViewEvent(Object fragment, View view) {
                heard.add("view");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Method method = Object.class.getMethod("toString");
        Object fragment = new Object();
        new FragmentAttachHook(registry).invokeAfter(method, fragment, new Object[] {activity}, null);
        new FragmentCreateHook(registry).invokeAfter(method, fragment, new Object[0], null);
        new FragmentStartHook(registry).invokeAfter(method, fragment, new Object[0], null);
        new ViewCreatedCallback(registry).invokeAfter(method, fragment, new Object[3], new View(activity));
        new FragmentStopHook(registry).invokeAfter(method, fragment, new Object[0], null);
        // Each hook reaches one listener method, in the order the hooks were invoked.
        assertEquals(List.of("attached", "created", "started", "view", "stopped"), heard);
    }
}
