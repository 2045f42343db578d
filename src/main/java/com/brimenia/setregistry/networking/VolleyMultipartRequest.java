package com.brimenia.setregistry.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request sent as multipart/form-data: the text fields of getParams, then the files of
 * getByteData. The reply is parsed like GsonRequest's.
 */
public class VolleyMultipartRequest<T> extends Request<T> {
    private final String boundary = "part-" + System.currentTimeMillis();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    /**
     * Creates the request; subclasses supply the fields and files.
     */
    public VolleyMultipartRequest(int method, String url, Class<T> clazz,
                                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * Files to send, keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    /**
     * Multipart content type naming this request's boundary.
     */
    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Builds the multipart body from getParams and getByteData.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                writePart(out, "name=\"" + e.getKey() + "\"\r\n", e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> e : files.entrySet()) {
                DataPart part = e.getValue();
                writePart(out, "name=\"" + e.getKey() + "\"; filename=\"" + part.fileName
                        + "\"\r\nContent-Type: " + part.type + "\r\n", part.content);
            }
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private void writePart(ByteArrayOutputStream out, String header, byte[] content) {
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; " + header + "\r\n");
        out.write(content, 0, content.length);
        write(out, "\r\n");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return GsonRequest.parse(response, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * A file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /**
         * @param type MIME type, e.g. "image/jpeg"
         */
        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
