/*
 * Tests Apptimize.setup and which state survives from one start to the next. restart() nulls the
 * static core, controller, guard and sessionManager and clears offline, so the next setup builds
 * everything again while whatever was written to storage remains. It runs after every test and is
 * also reused by other tests. Most tests set or save something, call restart, run setup again and
 * compare the result.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String APP_KEY = "AppKeyForTests";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        restart();
    }

    /**
     * Package-private and static so that other tests can reset the SDK between setups.
     */
    static void restart() {
        Apptimize.core = null;
        Apptimize.controller = null;
        Apptimize.guard = null;
        Apptimize.sessionManager = null;
        Apptimize.offline = false;
    }

    @Test
    public void setupStartsTheCore() {
        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());

        // After setup the core exists, the static controller is the core's, the load queue is
        // loading and the guard is not enabled.
        assertNotNull(Apptimize.core);
        assertSame(Apptimize.controller, Apptimize.core.getController());
        assertTrue(Apptimize.core.loadQueue.getState().isLoading());
        assertFalse(Apptimize.guard.isEnabled());
    }

    @Test
    public void settingsOfOneStartAreReadByTheNext() {
        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        String anonymousUserId = Apptimize.core.getAnonymousUserId();
        String deviceId = SdkUtils.getDeviceId();
        // Settings are saved explicitly before the restart so that the next setup can read them.
        Apptimize.core.settings.save();
        restart();

        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        // The anonymous user id comes back both from the core and from the controller's tracker,
        // and the device id is unchanged.
        assertEquals(anonymousUserId, Apptimize.core.getAnonymousUserId());
        assertEquals(anonymousUserId, Apptimize.controller.getTracker().userId);
        assertEquals(deviceId, SdkUtils.getDeviceId());
    }

    @Test
    public void goingToTheBackgroundSavesTheSettings() {
        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        Apptimize.core.setUserId("u1");
        // No explicit save here: the user id set before backgrounding must still be there after
        // the restart.
        Apptimize.core.onAppBackgrounded();
        EventBus.post(new NoopTask(Apptimize.core));
        restart();

        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        assertEquals("u1", Apptimize.core.getUserId());
    }

    @Test
    public void theResultsArrayIsKeptBesideTheSettings() throws Exception {
        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        // The results array is saved together with the settings and reads back as "[7]".
        ExperimentResults.setResultsArray(Apptimize.core.results, new JSONArray().put(7));
        Apptimize.core.settings.save();
        restart();

        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        assertEquals("[7]", Apptimize.core.results.getResultsArray().toString());
    }

    @Test
    public void aDeviceListedAsDisabledKeepsTheSdkOff() throws Exception {
        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        ExperimentCache guard = Apptimize.guard;
        // A server update listing this device's id under the "" key turns the guard on, after
        // which log returns true at VERBOSE level.
        guard.applyServerUpdate(new JSONObject().put("", new JSONArray().put(SdkUtils.getDeviceId())));
        assertTrue(guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, ""));
        restart();

        Apptimize.setup(context, APP_KEY, new ApptimizeOptions());
        // After a restart, setup leaves core and controller null and the guard enabled, so the
        // listing keeps the SDK off across starts.
        assertNull(Apptimize.core);
        assertNull(Apptimize.controller);
        assertTrue(Apptimize.guard.isEnabled());
    }
}
