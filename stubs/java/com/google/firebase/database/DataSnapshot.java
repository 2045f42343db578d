// Stand-in for Firebase Realtime Database (not served by any registry): only the members the app calls.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An immutable copy of a node: its key and its plain Java value (null when absent).
 */
public class DataSnapshot {

    // Reads JSON into plain Java values: Map, List, String, Boolean, Long (integral numbers) or Double.
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the key of this node (null at the root).
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the snapshot of the direct child with this key; its value is null when absent.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(path, value instanceof Map ? ((Map<?, ?>) value).get(path) : null);
    }

    /**
     * Returns the snapshots of the direct children of an object node.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /**
     * Returns the value converted to the given type with Gson, or null when the node is absent.
     */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }
}
