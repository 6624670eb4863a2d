package com.albeza.volley;

/**
 * Indicates that there was a client error.
 */
public class ClientError extends ServerError {
    /**
     * Subclass of ServerError, so handlers that catch ServerError also receive client errors.
     */
    public ClientError(NetworkResponse response) {
        super(response);
    }

    public ClientError() {
    }
}
