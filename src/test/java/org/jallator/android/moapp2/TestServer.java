package org.jallator.android.moapp2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/**
 * The server stand-in on the port the manifest's URLs name, serving stubs/content, started once.
 */
public final class TestServer {
    /**
     * Port 18080 has to match the URLs the manifest and the other tests name.
     */
    public static final String BASE = "http://127.0.0.1:18080/";
    private static ContentServer server;

    /**
     * Synchronized so that concurrent callers share one server. After stop, the next call starts a
     * new one.
     */
    public static synchronized ContentServer get() {
        if (server == null) {
            try {
                server = new ContentServer(new File("stubs/content"), 18080);
            } catch (IOException e) {
                // Wrapped unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper's tasks until the condition holds, or fails after the timeout.
     */
    public static void await(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // Without idling, tasks posted to the main looper never run, and a condition waiting
            // on them would never hold.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The requests for the path (without query) since the given count of all requests.
     */
    public static List<ContentServer.Request> requestsTo(String path, int since) {
        List<ContentServer.Request> found = new ArrayList<>();
        List<ContentServer.Request> all = get().requests();
        // since must not exceed the current request count, or subList throws.
        for (ContentServer.Request request : all.subList(since, all.size())) {
            // The query is stripped, so "/tabsettings.json?refresher" counts as
            // "/tabsettings.json".
            if (request.path.split("\\?")[0].equals(path)) {
                found.add(request);
            }
        }
        return found;
    }
}
