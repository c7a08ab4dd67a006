package com.callara.sneekweek;

import java.net.BindException;
import java.net.URI;

import stubs.selleno.SellenoServer;
import stubs.sneekweek.SneekweekApiServer;

/**
 * Starts the two replacement servers of stubs/ once, on the loopback ports that the settings
 * sneekweek.api.url and selleno.api.url name. Call it in a @BeforeClass, before the Application starts.
 */
public class TestServers {
    public static SneekweekApiServer api;
    public static SellenoServer selleno;

    /**
     * Every test class calls this. The lock and the null checks start each server at most once per
     * class loader.
     */
    public static synchronized void start() throws Exception {
        try {
            if (api == null) api = SneekweekApiServer.start(port("sneekweek.api.url"));
            if (selleno == null) selleno = SellenoServer.start(port("selleno.api.url"));
        } catch (BindException e) {
            // already serving from another Robolectric sandbox of this JVM
        }
    }

    private static int port(String setting) {
        // The setting must be set and its URL must name a port explicitly; without one, getPort
        // returns -1.
        return URI.create(System.getProperty(setting)).getPort();
    }
}
