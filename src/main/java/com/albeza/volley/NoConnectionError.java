package com.albeza.volley;

/**
 * Indicates that the client has no network connection.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Keeps the underlying cause so callers can see why no connection was made.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
