/*
 * Base for tests that need a local BackendServer. A new server is created before each test;
 * afterwards it is stopped and StartTest.restart runs.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

public abstract class BackendCase {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
    }

    // Waits for the work queued on the scheduler (syncs), then for what it handed to the main thread.
    static void settle() throws Exception {
        // get() blocks the test thread until the empty task submitted here has run.
        BackgroundExecutors.scheduler.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        StartTest.restart();
    }
}
