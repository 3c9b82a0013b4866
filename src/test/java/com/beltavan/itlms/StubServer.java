/*
 * Runs the training server in-process and routes the app's HTTP through it as a proxy. Tests reach
 * its data through data(), and reset() restores the seed. Every entry point goes through start(),
 * so the proxy properties are fixed up whenever a test touches the server.
 */
package com.beltavan.itlms;

import stubs.server.Store;
import stubs.server.TrainingServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/**
 * Shared test helper: runs the training-platform stand-in (stubs/server, {@link TrainingServer}) in this JVM,
 * once, on an ephemeral 127.0.0.1 port, and points Java's HTTP proxy at it, so the app's unchanged requests to
 * ApiUrls.hostGlpt and ApiUrls.hostCp reach it. {@link #data()} is the server's live data (read or set it);
 * {@link #reset()} puts the seed data back, e.g. in a test's @Before.
 */
public final class StubServer {
    /**
     * Null until the first start(); there is one per class loader, since each sandbox loads its
     * own copy of this class.
     */
    private static TrainingServer server;

    private StubServer() {}

    /**
     * Starts the stand-in on first use and (re)sets http.proxyHost / http.proxyPort to it on every call: a
     * class loader of its own (Robolectric's sandbox) holds its own copy of this class and server, and the
     * proxy must point at the one whose data the calling test uses.
     */
    public static synchronized TrainingServer start() {
        if (server == null) {
            try {
                // Port 0 lets the OS pick a free port, so parallel JVMs do not collide.
                server = TrainingServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Calling start() means asking for the port also starts the server and sets the proxy.
     */
    public static int port() { return start().port(); }

    /** A port that nothing listens on: http.proxyPort pointed at it is the server being down; start() undoes it. */
    public static String downPort() throws IOException {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return String.valueOf(closed.getLocalPort());
        }
    }

    /** The server's data store (users, courses, plans, version, sessions, qrLogins ...). */
    public static Store data() { return start().store(); }

    /** Throws away every change and reloads the seed. */
    public static void reset() { data().reset(); }
}
