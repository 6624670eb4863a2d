package com.albeza.volley;

/**
 * A cache of responses. Nothing is cached yet: requests go to the network every time, and a
 * response carries no entry.
 */
public interface Cache {

    /**
     * Data and metadata of one cached response.
     */
    class Entry {
    }
}
