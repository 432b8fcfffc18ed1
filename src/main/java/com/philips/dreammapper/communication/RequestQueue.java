/*
 * Keeps one started volley queue for the whole process, created on first use. Its responses are
 * cached on disk in a "volley" folder under the app's cache directory, and requests go out over
 * HttpURLConnection.
 */
package com.philips.dreammapper.communication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.philips.dreammapper.application.DreamMapperApp;

import java.io.File;

/**
 * The app's one queue of server requests.
 */
public class RequestQueue {

    private static RequestQueue instance;

    private final com.android.volley.RequestQueue queue;

    /**
     * Requires DreamMapperApp.onCreate to have run, because getAppContext reads the instance it
     * sets.
     */
    private RequestQueue() {
        Context context = DreamMapperApp.getAppContext();
        queue = new com.android.volley.RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        queue.add(request);
    }

    void cancelAll() {
        // A predicate that accepts every request cancels all of them, tagged or not.
        queue.cancelAll(request -> true);
    }
}
