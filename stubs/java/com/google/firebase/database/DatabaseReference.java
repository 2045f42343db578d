// Stand-in for Firebase Realtime Database (not served by any registry): only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A node of the tree, read as JSON with a GET on a background thread.
 */
public class DatabaseReference {

    private static final String TAG = "DatabaseReference";

    private final String jsonUrl;

    DatabaseReference(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    /**
     * Reads the node once and hands the snapshot (or the failure) to the listener on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        read(listener);
    }

    /**
     * Reads the node once like {@link #addListenerForSingleValueEvent}: the server pushes no
     * changes, so there is nothing later to deliver. Returns the listener, for
     * {@link #removeEventListener}.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        read(listener);
        return listener;
    }

    /**
     * Removes the listener: with no changes pushed, there is nothing further it would be handed.
     */
    public void removeEventListener(ValueEventListener listener) {
    }

    private void read(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(jsonUrl).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                Object value;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    value = DataSnapshot.GSON.fromJson(reader, Object.class);
                }
                main.post(() -> listener.onDataChange(new DataSnapshot(null, value)));
            } catch (Exception e) {
                Log.w(TAG, "Read failed: " + jsonUrl, e);
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
    }
}
