/*
 * Starts the backend server on first call, on port 0 so a free port is picked, and returns that
 * same server to every later caller. synchronized keeps two threads from starting two servers.
 */
package com.velrivex.youyu.testing;

import backend.BackendServer;

/** The backend stand-in (stubs/java/backend), started once for the test JVM on a free port. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        return server;
    }
}
