package com.lorrara.yinyuekestu;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A server that answers one path badly, for tests: while this is open, the app's requests to that path go, by
 * the JVM's ProxySelector, to a small loopback server that gives them this reply instead of the API stand-in's
 * (an error body, a page that is not JSON, a 404); other requests go on as before. A null path takes every
 * request, as a Wi-Fi sign-in page (a captive portal) does. With chunked the reply has
 * no Content-Length. close() puts the former selector back.
 */
public final class CannedReply implements AutoCloseable {

    /**
     * Captured before setDefault replaces it. Unmatched requests and close() both go back to this
     * selector.
     */
    private final ProxySelector before = ProxySelector.getDefault();
    private final HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    public CannedReply(String path, int status, String body, boolean chunked) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 takes any free port, and the proxy entry below uses the address actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            // A length of 0 makes HttpServer send a chunked body without Content-Length. Otherwise
            // it sends the byte count, e.g. 5 for "hello".
            ex.sendResponseHeaders(status, chunked ? 0 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            // Counted only after the body has been written.
            hits.incrementAndGet();
        });
        server.start();
        List<Proxy> canned = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Compares the path alone, without the query, so "/a.apk?v=2" still matches
                // "/a.apk".
                return path == null || path.equals(uri.getPath()) ? canned : before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** How many requests this has answered. */
    public int hits() {
        return hits.get();
    }

    @Override
    public void close() {
        ProxySelector.setDefault(before);
        // The selector is restored first, so no new request is routed to a server that is
        // stopping.
        server.stop(0);
    }
}
