/*
 * Lazily builds one RequestQueue on the first getInstance, wired to the HTTP stack and to a
 * delivery on the main looper. Every request added through it therefore has its listeners called
 * on the main thread.
 */
package com.norlezo.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albeza.volley.ExecutorDelivery;
import com.albeza.volley.Request;
import com.albeza.volley.RequestQueue;
import com.albeza.volley.toolbox.BasicNetwork;
import com.albeza.volley.toolbox.HurlStack;

/**
 * 持有唯一的网络请求队列, 结果在主线程回调
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = new RequestQueue(new BasicNetwork(new HurlStack()),
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    /**
     * Synchronized so that two threads calling it first cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
