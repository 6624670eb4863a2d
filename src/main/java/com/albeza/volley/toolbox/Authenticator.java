package com.albeza.volley.toolbox;

import com.albeza.volley.AuthFailureError;

/**
 * An interface for retrieving auth tokens.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an auth token.
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided auth token.
     *
     * @param authToken A previously-retrieved auth token to invalidate
     */
    public void invalidateAuthToken(String authToken);
}
