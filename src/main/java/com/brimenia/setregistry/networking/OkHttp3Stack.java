/*
 * Serves as Volley's transport. Each call builds an OkHttp client with the request's timeout and
 * merges Volley's headers with the extra ones and the saved member token. It adds a body for every
 * method but GET, runs the call synchronously, and wraps the status, headers and body stream in
 * Volley's HttpResponse.
 */
package com.brimenia.setregistry.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.brimenia.setregistry.BaseApplication;
import com.brimenia.setregistry.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP layer on OkHttp. Every request also carries the member token, when one is saved.
 */
public class OkHttp3Stack extends BaseHttpStack {
    /**
     * Indexed by Volley's Request.Method constants, GET = 0 through PATCH = 7, so a POST request
     * (1) picks "POST".
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Returns a new builder for the app's OkHttp clients.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

    /**
     * Sends the request with OkHttp, using the timeout of its retry policy.
     */
    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One timeout value bounds connect, read and write alike; a fresh client is built for each
        // request to apply it.
        int timeout = request.getTimeoutMs();
        OkHttpClient client = getOkHttpClientBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Later puts win on a clashing name: request headers first, then Volley's additional
        // headers, then the token.
        headers.putAll(additionalHeaders);
        String token = NetworkHelper.getTokenPref();
        if (!token.isEmpty()) {
            headers.put(BaseApplication.getAppContext().getString(R.string.account_token_key), token);
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (request.getMethod() != Request.Method.GET) {
            // OkHttp wants a body on POST even when Volley has none
            byte[] body = request.getBody();
            // The body falls back to zero bytes, and the content type comes from the request, for
            // example a multipart type with its boundary.
            builder.method(METHODS[request.getMethod()], RequestBody.create(
                    MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]));
        }

        // Blocks the calling thread until the reply arrives or the timeout fires.
        okhttp3.Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            responseHeaders.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody body = response.body();
        // The content length is narrowed to int, and OkHttp reports -1 when it is unknown; the
        // body stream is handed to Volley unread.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }
}
