// Stand-in for the app's web API (a working replacement): one API call as the routes see it.
package com.brimenia.setregistry.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The signed-in member, the state, the path arguments after the resource name and the
 * parameters (query string and form body) of one API call.
 */
public class Call {

    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    final Store store;
    final Store.Member member;
    private final String[] path;
    private final Map<String, String> params;
    /** The body of an application/json call, else null. */
    final JsonObject json;
    private final Map<String, byte[]> files = new HashMap<>();

    Call(HttpExchange ex, Store store, Store.Member member, String[] path) throws IOException {
        this.store = store;
        this.member = member;
        this.path = path;
        params = params(ex, files);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        json = type != null && type.startsWith("application/json")
                ? JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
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
     * Returns the bytes of the multipart file part, or null.
     */
    public byte[] file(String name) {
        return files.get(name);
    }

    /**
     * Reads the query string and, for a form-encoded body, the form fields.
     */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        return params(ex, new HashMap<>());
    }

    /**
     * Reads the query string and the fields of a form-encoded or multipart body; multipart file
     * parts go to files.
     */
    static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> map = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), map);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(read(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), map, files);
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body into text fields and file parts (those with a filename).
     */
    static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (start < 0 || !name.find() || name.start() > start) {
                continue;
            }
            byte[] value = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, start).contains("filename=")) {
                files.put(name.group(1), value);
            } else {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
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
