/*
 * Walks through the SDK as an app uses it, printing values instead of asserting them. A local
 * BackendServer serves metadata for one experiment variant holding two values. The SDK is set up
 * against it and polled until the metadata is available. The example then reads a variable and a
 * feature flag, runs a code-block test and tracks an event, a user id and attributes. Finally it
 * waits for the first upload to reach the backend.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// What an app does: run with `mvn -B test -Dtest=Example`.
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Code-block test for runTest: baseline is the fallback, and fastCheckout has the same name as
     * the variant in the served metadata; ran shows which one was called.
     */
    public static class CheckoutTest extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void fastCheckout() {
            ran = "fastCheckout";
        }
    }

    @Test
    public void runAsAnApp() throws Exception {
        BackendServer backend = new BackendServer();
        // A string variable and a boolean flag, read back below with getStringValue and
        // isFeatureFlagOn.
        JSONArray values = new JSONArray()
                .put(new JSONObject().put("type", "string").put("name", "buttonColor").put("value", "green"))
                .put(new JSONObject().put("type", "boolean").put("name", "newCheckout").put("value", true));
        JSONObject variant = new JSONObject().put("experimentId", 1).put("experimentName", "checkout").put("variantId", 11)
                .put("variantName", "fastCheckout").put("values", values);
        // Served at the metadata path for "ExampleAppKey", the key passed to setup below.
        backend.put(SdkConfig.METADATA_PATH + "ExampleAppKey",
                new JSONObject().put("priority", 1).put("variants", new JSONArray().put(variant)).toString());

        Apptimize.setup(RuntimeEnvironment.getApplication(), "ExampleAppKey",
                new ApptimizeOptions().setServerUrl(backend.address()));
        // Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each time
        // so posted main-thread work runs. It stops early once the AVAILABLE flag appears.
        for (int i = 0; i < 500 && !Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // "gray" is what the app gets when no value for buttonColor is available.
        System.out.println("buttonColor = " + Apptimize.getStringValue("buttonColor", "gray"));
        System.out.println("newCheckout = " + Apptimize.isFeatureFlagOn("newCheckout"));
        CheckoutTest test = new CheckoutTest();
        Apptimize.runTest("checkout", test);
        System.out.println("checkout ran " + test.ran);

        Apptimize.track("purchase");
        Apptimize.setCustomerUserId("example-user");
        Apptimize.setUserAttributes(java.util.Collections.<String, Object>singletonMap("plan", "trial"));
        // The same bounded polling, waiting for the first upload to reach the backend.
        for (int i = 0; i < 500 && backend.posted.isEmpty(); i++) {
            Thread.sleep(10);
        }
        System.out.println("backend received " + backend.posted);
        backend.stop();
    }
}
