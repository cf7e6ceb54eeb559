package com.apptimize;

import org.junit.After;
import org.junit.Before;

public abstract class BackendCase {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
    }

    @After
    public void tearDown() {
        server.stop();
        StartTest.restart();
    }
}
