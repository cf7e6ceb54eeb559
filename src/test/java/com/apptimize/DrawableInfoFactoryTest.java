/*
 * Covers two helpers. The first test checks that DrawableInfoFactory turns drawables into nested
 * JSON: state lists keep their entries in order, colour drawables keep their colour, and null
 * becomes "empty". It also checks that any other drawable type is refused with
 * UnsupportedDrawableException. The second test checks that the image loader's latch tracker lets
 * a waiter go on when its URI was released before the wait began. tearDown resets the SDK after
 * every test, because the second test calls setup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.net.URI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableInfoFactoryTest {
    @Test
    public void colourAndStateListDrawablesComeOutAsJsonAndOthersAreRefused() throws Exception {
        // The pressed state is added first, so it is entry 0; the empty state set matches any
        // state and becomes entry 1.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.RED));
        states.addState(new int[0], new ColorDrawable(Color.BLUE));

        JSONObject json = DrawableInfoFactory.wrapDrawable(states).toJson(null);
        assertEquals("stateList", json.getString("type"));
        JSONObject pressed = json.getJSONArray("states").getJSONObject(0);
        assertEquals(android.R.attr.state_pressed, pressed.getJSONArray("state").getInt(0));
        assertEquals("color", pressed.getJSONObject("drawable").getString("type"));
        assertEquals(Color.RED, pressed.getJSONObject("drawable").getInt("color"));
        assertEquals(Color.BLUE, json.getJSONArray("states").getJSONObject(1).getJSONObject("drawable").getInt("color"));
        // A null drawable does not throw; it wraps to the "empty" type.
        assertEquals("empty", DrawableInfoFactory.wrapDrawable(null).toJson(null).getString("type"));
        // Any exception is caught and its type is asserted afterwards, so a different exception
        // still fails the test.
        try {
            DrawableInfoFactory.wrapDrawable(new GradientDrawable());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof UnsupportedDrawableException);
        }
    }

    @After
    public void tearDown() {
        StartTest.restart();
    }

    @Test
    public void anImageStoredBeforeItIsAwaitedLetsTheWaiterGoOn() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "AppKeyForTests", new ApptimizeOptions());
        UriLatchTracker latches = Apptimize.core.imageLoader.latchTracker;
        URI uri = new URI("data:image");
        // The URI is released before anyone waits, so awaitUri must return at once rather than
        // block.
        latches.releaseUri(uri);
        Thread waiter = new Thread(() -> latches.awaitUri(uri));
        // As a daemon, a waiter that hangs cannot keep the JVM alive; join bounds the wait to 2 s,
        // and a live thread afterwards means awaitUri blocked.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
