/*
 * Replaces QXApplication under Robolectric and writes the local server's address into the app's
 * preferences before the app's own startup runs.
 */
package com.jaltetix.wifi;

import android.content.Context;

import localserver.LocalServer;

import java.io.IOException;

/**
 * The application under Robolectric (robolectric.properties): before the app starts, the `host`
 * and speed-test settings point at one local server for the whole run, so that no run or test
 * reaches the hosts named in the code.
 */
public class TestQXApplication extends QXApplication {

    private static LocalServer server;

    /**
     * Creates the server on the first call and keeps it for the whole run; synchronized so that
     * racing first calls share one instance. A failed start is rethrown unchecked.
     */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                server = new LocalServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        // commit writes synchronously, so the values are in place before super.onCreate. The
        // speed-test host gets a trailing slash.
        getSharedPreferences("qxwifi_config", Context.MODE_PRIVATE).edit()
                .putString("host", server().url())
                .putString("speedTestHost", server().url() + "/")
                .commit();
        super.onCreate();
    }
}
