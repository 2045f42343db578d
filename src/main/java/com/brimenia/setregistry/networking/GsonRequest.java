package com.brimenia.setregistry.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose reply body is parsed with Gson into clazz. String.class yields the raw
 * body; Object.class yields whatever Gson makes of it (maps, lists, numbers).
 */
public class GsonRequest<T> extends Request<T> {
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * @param headers headers to send, or null for Volley's defaults
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * Returns the headers given to the constructor, or Volley's defaults when none were given.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parse(response, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Decodes the body with the charset the reply names (UTF-8 if none) and parses it into clazz.
     */
    static <T> Response<T> parse(NetworkResponse response, Class<T> clazz) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = clazz == String.class ? clazz.cast(body) : gson.fromJson(body, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
