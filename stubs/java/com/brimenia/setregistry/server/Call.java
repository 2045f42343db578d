// Stand-in for the app's web API (a working replacement): one API call as the routes see it.
package com.brimenia.setregistry.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in member, the state, the path arguments after the resource name and the
 * parameters (query string and form body) of one API call.
 */
public class Call {

    final Store store;
    final Store.Member member;
    final HttpExchange exchange;
    private final String[] path;
    private final Map<String, String> params;

    Call(HttpExchange ex, Store store, Store.Member member, String[] path) throws IOException {
        this.store = store;
        this.member = member;
        exchange = ex;
        this.path = path;
        params = params(ex);
    }

    /**
     * Returns the path segment i after the resource name, or null.
     */
    public String arg(int i) {
        return i + 1 < path.length ? path[i + 1] : null;
    }

    /**
     * Returns the query or form parameter, or null.
     */
    public String param(String name) {
        return params.get(name);
    }

    /**
     * Reads the query string and, for a form-encoded body, the form fields.
     */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void decode(String text, Map<String, String> map) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
