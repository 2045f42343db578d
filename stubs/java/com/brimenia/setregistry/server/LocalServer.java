// Stand-in for the app's web API (a working replacement): HTTP server, routing, member-token check, JSON.
package com.brimenia.setregistry.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves the app's web API on 127.0.0.1: /api/&lt;string resource name&gt;[/args] (JSON, member
 * token required), /web/&lt;name&gt;[/args] (pages), /images/&lt;file&gt; and /firebase/.json. State
 * lives in memory, freshly seeded from stubs/data/seed.json (directory: system property
 * "server.data").
 */
public class LocalServer {

    /** Request header carrying the member token (string account_token_key). */
    static final String TOKEN_HEADER = "X-Member-Token";
    /** Sign-in cookie holding the member token (string cookie_name). */
    static final String COOKIE = "srtoken";
    static final Gson GSON = new Gson();

    /** Answers one API call with the object to send as JSON. */
    public interface Route {
        Object handle(Call call) throws IOException;
    }

    /** Thrown by a route to answer with an HTTP error status. */
    public static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Path data;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, HttpHandler> pages = new HashMap<>();

    private LocalServer(int port, Path data) throws IOException {
        this.data = data;
        store = Store.load(data.resolve("seed.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/api/", this::api);
        http.createContext("/web/", ex -> {
            HttpHandler page = pages.getOrDefault(segments(ex, "/web/")[0], pages.get("*"));
            if (page == null) {
                send(ex, 404, "text/plain", "Not found");
            } else {
                page.handle(ex);
            }
        });
        http.createContext("/images/", ex -> image(ex, "/images/"));
        http.createContext("/firebase/.json", ex -> send(ex, 200, "application/json", GSON.toJson(store.firebase)));
        AccountApi.register(this);
        AchievementApi.register(this);
        SignIn.register(this);
        SettingsApi.register(this);
        ShowcaseApi.register(this);
        SetApi.register(this);
        SocialApi.register(this);
        CertApi.register(this);
        InventoryApi.register(this);
        // a thread per connection, so one that never sends a request (e.g. TLS) blocks no other
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1 at the port with a fresh state from the seed.
     */
    public static LocalServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("server.data", "stubs/data"));
        return new LocalServer(port, data.toAbsolutePath().normalize());
    }

    /**
     * Stops the server at once.
     */
    public void stop() {
        http.stop(0);
    }

    /**
     * Starts the server at the port of the first argument, else of system property "server.port",
     * else 8765.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8765);
        start(port);
        System.out.println("Local server on http://127.0.0.1:" + port + "/");
    }

    /**
     * Adds the route answering /api/&lt;name&gt; for the HTTP method.
     */
    public void api(String method, String name, Route route) {
        routes.put(method + " " + name, route);
    }

    /**
     * Adds the handler of the page /web/&lt;name&gt;; name "*" answers every other /web/ address.
     */
    public void page(String name, HttpHandler handler) {
        pages.put(name, handler);
    }

    /**
     * Builds a JSON object from alternating keys and values, keeping their order.
     */
    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // One API call at a time: the routes share the state.
    private synchronized void api(HttpExchange ex) throws IOException {
        try {
            String[] path = segments(ex, "/api/");
            Store.Member member = store.memberByToken(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
            // The status check answers anyone; every other call needs a known member token.
            if (member == null && !path[0].equals("api_status")) {
                throw new Failure(401, "Unknown member token");
            }
            Route route = routes.get(ex.getRequestMethod() + " " + path[0]);
            if (route == null) {
                throw new Failure(404, "No resource " + ex.getRequestMethod() + " " + path[0]);
            }
            send(ex, 200, "application/json", GSON.toJson(route.handle(new Call(ex, store, member, path))));
        } catch (RuntimeException e) {
            send(ex, e instanceof Failure ? ((Failure) e).status : 500, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Sends the uploaded JPEG or the PNG of stubs/data/images named by the path after the prefix.
     */
    void image(HttpExchange ex, String prefix) throws IOException {
        Path dir = data.resolve("images");
        Path file = dir.resolve(ex.getRequestURI().getPath().substring(prefix.length())).normalize();
        byte[] upload = store.uploads.get(ex.getRequestURI().getPath().substring(prefix.length()));
        if (upload != null) {
            send(ex, 200, "image/jpeg", upload);
        } else if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found");
        } else {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        }
    }

    // The path after the prefix split at "/" (first = resource name, the rest = arguments).
    private static String[] segments(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring(prefix.length()).split("/");
    }

    /**
     * Sends a text answer in UTF-8.
     */
    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
