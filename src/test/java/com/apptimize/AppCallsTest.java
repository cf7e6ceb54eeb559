/*
 * Robolectric tests drive the public Apptimize calls against a local BackendServer. Each test
 * serves metadata JSON at the metadata path for a fixed app key and calls setup with the server's
 * address. It then idles the main looper until the metadata state reports AVAILABLE before reading
 * variables, running code-block tests or checking listeners. The inner ButtonTest records which
 * variant method ran in the shared heard list. Its variation2 throws instead, so tests can see
 * that the exception reaches the caller of runTest.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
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
public class AppCallsTest extends BackendCase {
    private static final String APP_KEY = "AppKeyForTests";
    /**
     * JUnit builds a new instance for every test, so this list starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * An inner, non-static class, so its methods can append to the enclosing test's heard list.
     */
    public class ButtonTest extends ApptimizeTest {
        @Override
        public void baseline() {
            heard.add("baseline");
        }

        public void variation1() {
            heard.add("variation1");
        }

        public void variation2() {
            // The message equals the variant name, so callers can compare it with the expected
            // pick just like a heard entry.
            throw new IllegalStateException("variation2");
        }
    }

    /**
     * Builds one variable entry in the shape the metadata uses: type, name and value.
     */
    private static JSONObject value(String type, String name, Object value) throws Exception {
        return new JSONObject().put("type", type).put("name", name).put("value", value);
    }

    // variation2 has a rule the code cannot read: only forcing it puts the user there.
    private void serveMetadata() throws Exception {
        // variation1 sets a string, a double and a boolean; the boolean is what isFeatureFlagOn
        // reads.
        JSONObject variation1 = new JSONObject().put("experimentId", 10).put("experimentName", "buttonTest").put("variantId", 100)
                .put("variantName", "variation1").put("values", new JSONArray().put(value("string", "color", "red"))
                        .put(value("double", "price", 2.5)).put(value("boolean", "newCheckout", true)));
        // variation2 sets only color, so reading price while forced into it falls back to the
        // caller's default.
        JSONObject variation2 = new JSONObject().put("experimentId", 10).put("experimentName", "buttonTest").put("variantId", 101)
                .put("variantName", "variation2").put("values", new JSONArray().put(value("string", "color", "blue")));
        // Writes into variation2 a list holding one criterion built from an empty JSON object;
        // CriterionTest shows such a criterion evaluates to null.
        new ItemList(Collections.singletonList(Criterion.fromJson(new JSONObject(), null))).toJson(variation2);
        // Both variants share experimentId 10 under one priority, so they are alternatives within
        // one experiment.
        JSONObject metadata = new JSONObject().put("priority", 1).put("variants", new JSONArray().put(variation1).put(variation2));
        server.put(SdkConfig.METADATA_PATH + APP_KEY, metadata.toString());
    }

    private void start() throws Exception {
        serveMetadata();
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        awaitMetadata();
    }

    private static void awaitMetadata() throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round so posted callbacks run. A timeout ends the loop without failing, and the later
        // assertions then report the problem.
        for (int i = 0; i < 500 && !Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle drains callbacks posted after the flag turned AVAILABLE.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void variablesAndFlagsReadTheEnrolledVariantOrTheDefault() throws Exception {
        start();
        assertEquals("red", Apptimize.getStringValue("color", "none"));
        assertEquals(2.5, Apptimize.getDoubleValue("price", 0), 0);
        assertTrue(Apptimize.isFeatureFlagOn("newCheckout"));
        assertEquals("red", ApptimizeVar.create("color", "none").value());

        // Keys that variation1 lacks, or that hold another type, give the default: color is a
        // string, so it is no flag; a 1.0 default for color stays 1.0; an Integer default of 7 for
        // the double price stays 7.
        assertEquals("none", Apptimize.getStringValue("size", "none"));
        assertFalse(Apptimize.isFeatureFlagOn("color"));
        assertEquals(1.0, ApptimizeVar.create("color", 1.0).value(), 0);
        assertEquals(Integer.valueOf(7), ApptimizeVar.create("price", 7).value());
    }

    // One experiment whose two variants target everyone: the pick puts alice in variation1 and bob in variation2.
    @Test
    public void customerIdsSplitAmongTheVariantsAndEveryReadFollowsThePick() throws Exception {
        JSONArray variants = new JSONArray();
        // Variant ids come from variants.length() + 200, so the first variant gets 200 and the
        // second 201. Each variant also carries a change whose text item is its own name.
        for (String name : new String[]{"variation1", "variation2"}) {
            JSONObject change = new JSONObject().put("path", new JSONArray()).put("items", new JSONArray().put(new JSONObject().put("property", "text").put("value", name)));
            variants.put(new JSONObject().put("experimentId", 20).put("experimentName", "splitTest").put("variantId", variants.length() + 200).put("variantName", name)
                    .put("values", new JSONArray().put(value("string", "color", name)).put(new JSONObject().put("type", "change").put("change", change))));
        }
        server.put(SdkConfig.METADATA_PATH + APP_KEY, new JSONObject().put("priority", 1).put("variants", variants).toString());
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        awaitMetadata();

        // Each row holds a customer id, the expected variant name and that variant's id as text
        // for Long.valueOf.
        String[][] picks = {{"alice", "variation1", "200"}, {"bob", "variation2", "201"}};
        for (String[] pick : picks) {
            Apptimize.setCustomerUserId(pick[0]);
            assertEquals(pick[1], Apptimize.getStringValue("color", "none"));
            // Lets main-thread work posted by the read run before runTest and the snapshot check.
            shadowOf(Looper.getMainLooper()).idle();
            String ran;
            try {
                Apptimize.runTest("splitTest", new ButtonTest());
                // variation2 throws instead of recording, so its exception message is taken as the
                // name of what ran.
                ran = heard.get(heard.size() - 1);
            } catch (IllegalStateException e) {
                ran = e.getMessage();
            }
            assertEquals(pick[1], ran);
            assertEquals(pick[1], Apptimize.getTestInfo().get("splitTest").getEnrolledVariantName());
            assertEquals(pick[1], Apptimize.getVariants().get(Long.valueOf(pick[2])).get("color"));
            // The first applied change's first item must carry the picked variant's text value.
            JSONArray applied = ChangeEntry.toJson(Apptimize.core.getConfigSnapshot().getChanges());
            assertEquals(pick[1], applied.getJSONObject(0).getJSONArray("items").getJSONObject(0).get("value"));
        }
    }

    @Test
    public void appliedAndRunExperimentsAreRecordedAsPlayed() throws Exception {
        start();
        // Applying the metadata during start already marks experiment 10 as played, before any
        // runTest.
        assertTrue(Apptimize.core.playedExperiments.tracker.getPlayedTimes().containsKey(10L));
        Apptimize.runTest("buttonTest", new ButtonTest());
        assertTrue(Apptimize.core.playedExperiments.isTracked(10));
    }

    @Test
    public void aCodeBlockTestRunsTheVariantOfTheUserAndGivesBackWhatItThrew() throws Exception {
        start();
        Apptimize.runTest("buttonTest", new ButtonTest());
        Apptimize.runTest("otherTest", new ButtonTest());
        // buttonTest runs variation1; otherTest is absent from the metadata, so its baseline runs.
        assertEquals(List.of("variation1", "baseline"), heard);

        // Forcing id 101 enrols the user in variation2 despite its rule, so runTest rethrows that
        // variant's exception.
        Apptimize.forceVariant(101);
        try {
            Apptimize.runTest("buttonTest", new ButtonTest());
            // Fails the test when runTest returns without throwing.
            throw new AssertionError();
        } catch (IllegalStateException e) {
            assertEquals("variation2", e.getMessage());
        }
    }

    @Test
    public void testInfoNamesTheEnrolledVariant() throws Exception {
        start();
        ApptimizeTestInfo info = Apptimize.getTestInfo().get("buttonTest");
        assertEquals(Long.valueOf(10), info.getTestId());
        assertEquals("variation1", info.getEnrolledVariantName());
        assertEquals(Long.valueOf(100), info.getEnrolledVariantId());
        // Only variation1 is enrolled, so the map keyed by variant id holds a single entry.
        assertEquals(1, Apptimize.getVariants().size());
    }

    @Test
    public void beforeSetupReadsGiveDefaultsAndTheBaselineRuns() {
        // Without setup every read gives its default, test info is null and runTest falls back to
        // the baseline.
        assertFalse(Apptimize.isFeatureFlagOn("newCheckout"));
        assertEquals("none", Apptimize.getStringValue("color", "none"));
        assertNull(Apptimize.getTestInfo());
        Apptimize.runTest("buttonTest", new ButtonTest());
        assertEquals(List.of("baseline"), heard);
    }

    @Test
    public void listenersHearEnrolmentTestRunsProcessedMetadataAndItsState() throws Exception {
        // Setup happens before the metadata is served, so the events checked below come from the
        // later refresh, after the listeners are registered.
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        final List<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> states = new ArrayList<>();
        Apptimize.addOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                heard.add("enrolled " + testInfo.getEnrolledVariantName());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                heard.add("unenrolled " + reason);
            }
        });
        Apptimize.addOnTestRunListener((testInfo, isFirstTestRun) -> heard.add("run " + isFirstTestRun));
        Apptimize.addOnExperimentRunListener((experiment, variant, firstRun) -> heard.add(experiment + " " + variant + " " + firstRun));
        Apptimize.addOnExperimentsProcessedListener(() -> heard.add("processed"));
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> stateFlags) {
                states.add(stateFlags);
            }

            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        });
        serveMetadata();
        Apptimize.core.refresh();
        awaitMetadata();
        assertTrue(heard.contains("enrolled variation1"));
        assertTrue(heard.contains("processed"));
        assertTrue(states.get(states.size() - 1).contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE));

        heard.clear();
        Apptimize.getStringValue("color", "none");
        Apptimize.getStringValue("color", "none");
        // Two reads after clearing give two rounds: the test-run listener hears first, then the
        // experiment listener. firstRun is true the first time and false the second.
        assertEquals(List.of("run YES", "buttonTest variation1 true", "run NO", "buttonTest variation1 false"), heard);
    }

    @Test
    public void aForcedVariantOverridesTargetingUntilCleared() throws Exception {
        start();
        // While forced into variation2, color reads blue and price falls to the default, because
        // variation2 sets no price.
        Apptimize.forceVariant(101);
        assertEquals("blue", Apptimize.getStringValue("color", "none"));
        assertEquals(0, Apptimize.getDoubleValue("price", 0), 0);
        // Clearing the force returns the read to the targeting pick, variation1's red.
        Apptimize.clearForcedVariant(101);
        assertEquals("red", Apptimize.getStringValue("color", "none"));
    }

    // Waits for the calls queued on the SDK thread, then for the refresh that runs on the scheduler.
    private static void refresh() throws Exception {
        EventBus.post(new NoopTask(Apptimize.core));
        Apptimize.core.refresh();
        settle();
    }

    @Test
    public void offlineModeHoldsDownloadsAndUploadsUntilItEnds() throws Exception {
        String path = SdkConfig.METADATA_PATH + APP_KEY;
        // Offline is set before setup, so even the first metadata download is held back.
        Apptimize.setOffline(true);
        serveMetadata();
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions().setServerUrl(server.address()));
        refresh();
        // Zero hits proves that no download happened while offline.
        assertEquals(0, server.hits(path));
        Apptimize.setOffline(false);
        refresh();
        assertEquals(1, server.hits(path));

        Apptimize.setOffline(true);
        // Records the upload count, so an event tracked while offline can be checked as held back.
        int posted = server.posted.size();
        Apptimize.track("purchase");
        refresh();
        assertEquals(posted, server.posted.size());
        // While offline, neither the event upload nor a second download took place.
        assertEquals(1, server.hits(path));

        Apptimize.setOffline(false);
        refresh();
        assertEquals(2, server.hits(path));
        // Going online fetches again, making two hits, and sends the held uploads.
        assertTrue(server.posted.size() > posted);
    }

    @Test
    public void shutdownStopsTheSdkAndReadsGiveTheirDefaults() throws Exception {
        start();
        // Keeps the instance, so the test can check that shutdown leaves the same core in place
        // with its load queue idle.
        Environment core = Apptimize.core;
        Apptimize.shutdown();
        assertEquals("none", Apptimize.getStringValue("color", "none"));
        assertFalse(core.loadQueue.getState().isLoading());
        assertSame(core, Apptimize.core);
    }
}
