package com.draratra.driver95128;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/** A job test against the backend stand-in: emptied before each test; the app made quiet after it (Host.quiet). */
public abstract class JobsTestBase {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        // Empties what earlier tests left in the server.
        server.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.quiet();
    }
}
