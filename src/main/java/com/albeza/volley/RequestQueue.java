/*
 * Runs each added request on a fixed pool of four worker threads. The network performs it, the
 * request parses the raw response on that worker, and the delivery posts the result. Any exception
 * along the way becomes an error posted for the same request.
 */
package com.albeza.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a pool of worker threads through the network and hands the parsed results or
 * errors to the delivery.
 */
public class RequestQueue {
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final ExecutorService mExecutor;

    public RequestQueue(Network network, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
        mExecutor = Executors.newFixedThreadPool(DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
                } catch (VolleyError volleyError) {
                    mDelivery.postError(request, volleyError);
                } catch (Exception e) {
                    // Exceptions other than VolleyError, including runtime ones thrown while
                    // parsing, are wrapped so the error listener still hears of them.
                    mDelivery.postError(request, new VolleyError(e));
                }
            }
        });
        return request;
    }
}
