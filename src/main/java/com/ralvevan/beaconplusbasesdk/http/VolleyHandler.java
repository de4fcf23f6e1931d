/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton, so the SDK's HTTP
 * code can add requests to a single shared queue. Creation uses double-checked locking on a
 * volatile field, so two threads making the first call still build only one queue.
 */
package com.ralvevan.beaconplusbasesdk.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHandler {

    private static volatile VolleyHandler mInstance;
    private RequestQueue mRequestQueue;

    private VolleyHandler(Context context) {
        // getApplicationContext() is key, it keeps you from leaking the Activity or BroadcastReceiver if someone passes one in.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The context only matters on the first call, which creates the queue. Later calls return the
     * existing instance and ignore their argument.
     */
    public static VolleyHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (VolleyHandler.class) {
                if (mInstance == null) {
                    mInstance = new VolleyHandler(context);
                }
            }
        }
        return mInstance;
    }

    protected <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    protected RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

}
