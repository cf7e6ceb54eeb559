package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest extends BackendCase {
    /**
     * Metadata path for the "DashboardKey" app key, used to count how many times the backend
     * served metadata.
     */
    private static final String PATH = SdkConfig.METADATA_PATH + "DashboardKey";
    private ApptimizeTracker tracker;
    private DashboardStandIn dashboard;
    private ActivityController<Activity> activity;

    @Before
    @Override
    public void setUp() throws Exception {
        super.setUp();
        ApptimizeVar.create("dashboardVar", 3);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "DashboardKey", new ApptimizeOptions().setServerUrl(server.address()));
        tracker = Apptimize.controller.getTracker();
        // The cast works only because the tracker's sender holds a DashboardStandIn in this setup.
        dashboard = (DashboardStandIn) tracker.sender.connectionManager;
        activity = Robolectric.buildActivity(Activity.class).setup();
        waitForSdkThread();
    }

    /**
     * EventBus.post blocks until the task has run on the SDK thread, so posting a no-op acts as a
     * barrier behind work queued before it.
     */
    private static void waitForSdkThread() {
        EventBus.post(new NoopTask(Apptimize.core));
    }

    private String sent() {
        synchronized (dashboard) {
            return String.join("\n", dashboard.sent);
        }
    }

    @Test
    public void theLinkIsOpenWhileTheAppIsInTheForegroundAndNotOffline() {
        assertTrue(tracker.isReady());
        assertEquals(1, dashboard.connections);
        assertTrue(dashboard.sent.size() >= 4);
        assertTrue(sent().contains("dashboardVar"));

        // Stopping alone does not close the link; idling the main looper for 600 ms lets the
        // background timer fire, and the barrier then lets the SDK act on it.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        waitForSdkThread();
        assertFalse(tracker.isReady());

        // While offline, resuming the activity must not reopen the link; going back online reopens
        // it, which is the second connection.
        Apptimize.setOffline(true);
        activity.restart().resume();
        waitForSdkThread();
        assertFalse(tracker.isReady());
        Apptimize.setOffline(false);
        waitForSdkThread();
        assertTrue(tracker.isReady());
        assertEquals(2, dashboard.connections);
    }

    @Test
    public void aCommandWithoutANameReloadsTheMetadataAndOneWithANameResetsTheLink() throws Exception {
        settle();
        int hits = server.hits(PATH);
        // A command with no name makes the SDK fetch metadata again, so the backend's hit count
        // for the path rises.
        dashboard.command(new JSONObject());
        settle();
        assertTrue(server.hits(PATH) > hits);

        // Any named command, even an unknown one, resets the link: a new connection is made and
        // the tracker stays ready.
        dashboard.command(new JSONObject().put("", "noSuchCommand"));
        assertEquals(2, dashboard.connections);
        assertTrue(tracker.isReady());
    }

    @Test
    public void aResumedActivitySendsItsFrameOverTheOpenLink() {
        // Pausing and resuming triggers a frame capture; idling the main looper lets the frame go
        // out as a message of type "frame".
        activity.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent().contains("\"type\":\"frame\""));
    }
}
