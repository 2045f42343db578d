package com.brimenia.setregistry.networking;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brimenia.setregistry.BaseApplication;

/**
 * Holds the app's single Volley queue, which sends requests through OkHttp3Stack.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(BaseApplication.getAppContext(), new OkHttp3Stack());
    }

    /**
     * Returns the instance, creating it and its started queue on first use.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    /**
     * Returns the shared queue.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Queues the request.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
