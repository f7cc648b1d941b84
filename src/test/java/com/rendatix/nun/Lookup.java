/*
 * Helpers shared by the Robolectric tests. serve and proxyTo route the app's HTTP requests to a
 * local port through the JVM proxy properties, and prefs opens the guidepref file the tests
 * inspect. await polls a condition because the lookup ends on a background thread.
 */
package com.rendatix.nun;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import ipapi.IpApiServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the app's ip-api lookups at this machine and waits for their background threads.
 */
final class Lookup {

    static IpApiServer serve(String table) throws IOException {
        IpApiServer server = new IpApiServer(table);
        proxyTo(server.port());
        return server;
    }

    /**
     * These JVM-wide properties stay set for later tests until the next serve or proxyTo
     * overwrites them.
     */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * The port is free while the socket is open and is released on return, so connections to it
     * are normally refused.
     */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("guidepref", Context.MODE_PRIVATE);
    }

    /**
     * The condition is checked before the clock, so a condition that is already true returns at
     * once. Otherwise it retries every 20 ms, up to about 500 polls in 10 s.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background lookup did not end");
            }
            Thread.sleep(20);
        }
    }
}
