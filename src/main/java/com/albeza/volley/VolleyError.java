package com.albeza.volley;

/**
 * Exception style class encapsulating Volley errors.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** The response that came with the error, or null when there was none. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
