/*
 * Runs a loopback HTTP server for Robolectric tests, plus a helper that pumps the main looper
 * while polling a condition. The constructor binds and starts serving at once, so a test creates
 * the server before launching an activity and must call stop afterwards, or the next bind on the
 * same port fails. Each request is recorded, then answered from overrides if its path is there,
 * else from the matching file under stubs/cdn, else with a 404. Tests touch requests and overrides
 * from the test thread while the server's handler thread uses them, hence the thread-safe
 * collections.
 */
package com.zalvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Serves stubs/cdn on this machine, at the port that the bundled config's CDN.URL names, and keeps
 * the requests it got. A test may serve its own text at a path.
 */
public class CdnServer {
    public static final int PORT = 8731;

    public final HttpServer server;
    /**
     * Holds each full request URI, query included, in arrival order; synchronized because the
     * handler thread appends while tests call contains.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by the URI path without its query, e.g. "/categories.js"; an entry wins over the stub
     * file and is sent encoded as UTF-8.
     */
    public final Map<String, String> overrides = new ConcurrentHashMap<>();

    public CdnServer(int port) throws Exception {
        // A backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            // The path is appended to the relative stubs/cdn directory, so it resolves against the
            // tests' working directory: "/v01.jpg" becomes stubs/cdn/v01.jpg.
            File file = new File("stubs/cdn" + path);
            byte[] body = overrides.containsKey(path) ? overrides.get(path).getBytes("UTF-8")
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body == null) {
                // A length of -1 tells the server there is no response body at all.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition gives a value that is not null or false, for at
     * most 15 seconds.
     */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // 1500 rounds with at least 10 ms of sleep each give the 15 second bound; time spent
        // idling and in the condition comes on top.
        for (int i = 0; i < 1500; i++) {
            // Idling runs work posted to the main thread, such as results of background loads,
            // which Robolectric's paused looper does not run by itself.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // A Boolean condition counts as met only when true; any other type is met by a
            // non-null value, which is returned, e.g. an adapter or an array of views.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
