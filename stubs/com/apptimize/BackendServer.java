// Backend replacement: an in-process HTTP server on 127.0.0.1 that serves what it was given with ETags (304 on a matching token) and fails on demand.
package com.apptimize;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class BackendServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile boolean failing;
    // the batches of events posted, unzipped
    public final List<String> posted = new CopyOnWriteArrayList<>();

    public BackendServer() throws IOException {
        DeviceHttp.install();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        register("/", this::serve);
        register(SdkConfig.EVENTS_PATH, this::keep);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Serves body at path (e.g. SdkConfig.METADATA_PATH) until replaced.
    public void put(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    // Adds an endpoint; it fails with the others while failing is set.
    public void register(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            if (failing) {
                respond(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, null);
            } else {
                handler.handle(exchange);
            }
        });
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static String etag(byte[] body) {
        return "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
    }

    public void stop() {
        server.stop(0);
    }

    private void keep(HttpExchange exchange) throws IOException {
        posted.add(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
        respond(exchange, HttpURLConnection.HTTP_OK, null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        if (body == null) {
            respond(exchange, HttpURLConnection.HTTP_NOT_FOUND, null);
            return;
        }
        String etag = etag(body);
        exchange.getResponseHeaders().set("ETag", etag);
        // Unlike a server that follows HTTP conditional requests and checks only If-None-Match,
        // this gives 304 when any request header's value equals the ETag.
        for (List<String> values : exchange.getRequestHeaders().values()) {
            if (values.contains(etag)) {
                respond(exchange, HttpURLConnection.HTTP_NOT_MODIFIED, null);
                return;
            }
        }
        respond(exchange, HttpURLConnection.HTTP_OK, body);
    }

    public static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
