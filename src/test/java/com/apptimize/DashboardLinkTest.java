package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    private static final String APP_KEY = "DashboardKey";
    private BackendServer backend;
    private ApptimizeTracker tracker;
    private DashboardStandIn dashboard;

    // The hidden names read ""; tests give each table entry a distinct stand-in name, k<index>.
    static void name(Class<?> type, boolean distinct) throws Exception {
        name(type, "strings", distinct);
    }

    static void name(Class<?> type, String table, boolean distinct) throws Exception {
        Field field = type.getDeclaredField(table);
        field.setAccessible(true);
        String[] names = (String[]) field.get(null);
        for (int i = 0; i < names.length; i++) {
            names[i] = distinct ? k(i) : "";
        }
    }

    static String k(int index) {
        return "k" + index;
    }

    @Before
    public void setUp() throws Exception {
        name(ApptimizeTracker.class, true);
        name(VariantJsonObject.class, true);
        backend = new BackendServer();
        ApptimizeVar.create("dashboardVar", 3);
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(backend.address()));
        tracker = Apptimize.controller.getTracker();
        dashboard = (DashboardStandIn) tracker.sender.connectionManager;
        tracker.setSendingDisabled(false);
    }

    @After
    public void tearDown() throws Exception {
        name(ApptimizeTracker.class, false);
        name(VariantJsonObject.class, false);
        StartTest.restart();
        backend.stop();
    }

    private String lastSent() {
        synchronized (dashboard) {
            return dashboard.sent.get(dashboard.sent.size() - 1);
        }
    }

    private String sent() {
        synchronized (dashboard) {
            return String.join("\n", dashboard.sent);
        }
    }

    private void command(int name) throws Exception {
        dashboard.command(new JSONObject().put(k(51), k(name)));
    }

    @Test
    public void theLinkShakesHandsRefreshesAndSendsTheQueueOnDrain() throws Exception {
        assertTrue(tracker.isReady());
        assertTrue(dashboard.sent.size() >= 4);
        assertTrue(sent().contains("dashboardVar"));

        int metadataHits = backend.hits(SdkConfig.METADATA_PATH + APP_KEY);
        command(44);
        for (int i = 0; i < 100 && backend.hits(SdkConfig.METADATA_PATH + APP_KEY) == metadataHits; i++) {
            Thread.sleep(20);
        }
        assertTrue(backend.hits(SdkConfig.METADATA_PATH + APP_KEY) > metadataHits);

        tracker.sendEventName("queuedEvent");
        assertFalse(sent().contains("queuedEvent"));
        command(53);
        assertTrue(sent().contains("queuedEvent"));
        tracker.sendEventName("liveEvent");
        assertTrue(sent().contains("liveEvent"));
    }

    @Test
    public void aPreviewedConfigIsAppliedAndAnsweredWithItsVariantRecords() throws Exception {
        JSONObject variant = new JSONObject().put("experimentId", 11).put("variantName", "preview").put("variantId", 77);
        JSONObject config = new JSONObject().put("variants", new JSONArray().put(variant));
        dashboard.command(new JSONObject().put(k(51), k(45)).put(k(58), config));

        JSONObject records = new JSONObject(lastSent()).getJSONObject(k(34));
        assertEquals(k(24), records.getString(k(25)));
        assertEquals(77, records.getJSONArray(k(27)).getJSONObject(0).getLong("k2"));
        EventBus.post(new ApptimizeTask() {
            @Override
            public void run() {
            }
        });
        ConfigBuilder applied = (ConfigBuilder) Apptimize.core.getMetaMetaData().getEvent();
        assertEquals(Long.valueOf(77), applied.getVariants().get(0).getVariantId());
    }

    @Test
    public void aDisconnectQueuesAgainAndAnUnknownCommandResetsTheSender() throws Exception {
        command(53);
        dashboard.close();
        assertFalse(tracker.isReady());
        tracker.flush();
        tracker.sendEventName("afterReconnect");
        assertFalse(sent().contains("afterReconnect"));

        dashboard.command(new JSONObject().put(k(51), "noSuchCommand"));
        assertEquals(3, dashboard.connections);
        assertTrue(tracker.isReady());
    }

    @Test
    public void frameDifferFindsTheChangedRectangle() {
        FrameDiffer differ = new FrameDiffer();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        assertEquals(new Rect(0, 0, 8, 6), differ.diffFrame(frame));
        assertNull(differ.diffFrame(frame));
        frame.setPixel(2, 1, Color.RED);
        frame.setPixel(4, 3, Color.BLUE);
        assertEquals(new Rect(2, 1, 5, 4), differ.diffFrame(frame));
        assertEquals(new Rect(0, 0, 4, 4), differ.diffFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
