/*
 * Drives the SDK's metadata download against the BackendCase test server. setUp serves one
 * metadata document whose variant sets "color" to "red" and lists the key set "/keys/a", which in
 * turn lists key 100. It then runs Apptimize.setup and settles, so every test starts after one
 * completed download. sync() forces another reload on the background scheduler, and restart()
 * tears down the static SDK state and sets it up again. Tests assert on server hit counts, the
 * stored ETag, variable values and the metadata state flags.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataDownloadTest extends BackendCase {
    private static final String APP_KEY = "DownloadKey";
    /**
     * The same path setup requests, so hits on it count metadata downloads.
     */
    private static final String PATH = SdkConfig.METADATA_PATH + APP_KEY;
    private String metadata;

    @Before
    @Override
    public void setUp() throws Exception {
        super.setUp();
        JSONObject value = new JSONObject().put("type", "string").put("name", "color").put("value", "red");
        JSONObject variant = new JSONObject().put("experimentId", 10).put("variantId", 100).put("variantName", "v100")
                .put("values", new JSONArray().put(value));
        metadata = new JSONObject().put("priority", 1).put("variants", new JSONArray().put(variant))
                .put(MetadataDownloader.KEY_SETS, new JSONArray().put("/keys/a")).toString();
        server.put(PATH, metadata);
        server.put("/keys/a", new JSONObject().put(MetadataDownloader.KEYS, new JSONArray().put(100)).toString());
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        settle();
    }

    @After
    @Override
    public void tearDown() {
        // Cancelled so that no scheduled download runs once the test has ended.
        Apptimize.core.downloader.periodic.cancel();
        super.tearDown();
    }

    private static void sync() throws Exception {
        // get() blocks until the reload task has finished; idling the main looper afterwards
        // delivers its results there.
        BackgroundExecutors.scheduler.submit(new ReloadTask(Apptimize.core.downloader.reloader)).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String currentEtag() {
        MetaMetaData metadata = Apptimize.core.syncManager.getCurrentEvent();
        // Null before any metadata is applied; otherwise the checkpoint name holds the ETag the
        // metadata came with.
        return metadata == null ? null : metadata.getCheckpointName();
    }

    @Test
    public void setupDownloadsTheBackendsMetadataAndKeySets() {
        // The ETag computed from the served bytes must match what is stored, and the key set must
        // have been fetched once.
        assertEquals(BackendServer.etag(metadata.getBytes(StandardCharsets.UTF_8)), currentEtag());
        assertEquals(1, server.hits("/keys/a"));
        assertEquals("red", Apptimize.getStringValue("color", "none"));
        assertEquals(1, Apptimize.core.syncManager.getCurrentEvent().getActiveKeys().size());
    }

    @Test
    public void anUnchangedEtagGets304AndKeepsTheMetadata() throws Exception {
        MetaMetaData before = Apptimize.core.syncManager.getCurrentEvent();
        // The second request carries the stored ETag, so the metadata path counts two hits, the
        // key set is not fetched again and the very same MetaMetaData object is kept.
        sync();

        assertEquals(2, server.hits(PATH));
        assertEquals(1, server.hits("/keys/a"));
        assertSame(before, Apptimize.core.syncManager.getCurrentEvent());
    }

    @Test
    public void comingToTheForegroundSyncsAgain() throws Exception {
        // Bringing an activity to the foreground triggers a sync; the NoopTask and settle let it
        // finish before the hit count is checked.
        Robolectric.buildActivity(Activity.class).setup();
        EventBus.post(new NoopTask(Apptimize.core));
        settle();

        assertEquals(2, server.hits(PATH));
    }

    private void restart() throws Exception {
        Apptimize.core.downloader.periodic.cancel();
        // Clears the static SDK fields so that the following setup builds a new core over the
        // stored data.
        StartTest.restart();
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        settle();
    }

    // Only the first start gets the key sets: a 200 fetches them, a 304 does not.
    @Test
    public void aRestartSendsTheStoredEtagAndOnlyALoadedSyncIsUpToDate() throws Exception {
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> upToDate = EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE, Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
        assertEquals(upToDate, Apptimize.getMetadataState());
        restart();
        assertEquals(2, server.hits(PATH));
        assertEquals(1, server.hits("/keys/a"));
        assertEquals(upToDate, Apptimize.getMetadataState());

        // With the backend failing, a restart still has the stored metadata ("red" is served), so
        // the state drops from UP_TO_DATE to AVAILABLE only.
        server.failing = true;
        restart();
        assertEquals(EnumSet.of(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE), Apptimize.getMetadataState());
        assertEquals("red", Apptimize.getStringValue("color", "none"));

        server.failing = false;
        // Once the backend recovers, one sync restores UP_TO_DATE without fetching the key set
        // again.
        sync();
        assertEquals(upToDate, Apptimize.getMetadataState());
        assertEquals(1, server.hits("/keys/a"));
    }

    @Test
    public void aFailingBackendIsTriedTwiceThenReported() throws Exception {
        server.failing = true;
        sync();

        // Three hits: one from setUp and two attempts by this sync; after the failure neither
        // UP_TO_DATE nor REFRESHING remains set.
        assertEquals(3, server.hits(PATH));
        assertFalse(Apptimize.core.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE));
        assertFalse(Apptimize.core.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.REFRESHING));
    }
}
