/*
 * Decodes the whole response body as text and delivers it to the listener. parseNetworkResponse
 * takes the charset from the Content-Type header, falling back to ISO-8859-1, and returns a
 * success with no cache entry. deliverResponse passes the string on.
 */
package com.albeza.volley.toolbox;

import com.albeza.volley.NetworkResponse;
import com.albeza.volley.Request;
import com.albeza.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request for the response body as a String, decoded by the charset of its Content-Type.
 */
public class StringRequest extends Request<String> {
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset named in the header that the runtime does not support falls back to the
            // platform default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, null);
    }

    /**
     * Example: "text/html; charset=utf-8" splits into "text/html" and "charset=utf-8". The latter
     * splits into ["charset", "utf-8"], so "utf-8" is returned.
     */
    private static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return DEFAULT_CHARSET;
    }
}
