/*
 * Turns one request into a NetworkResponse by calling the HTTP stack in a loop until it returns or
 * throws. The reply's status, headers and whole body are copied into a NetworkResponse, which is
 * returned for 2xx and otherwise thrown inside a ClientError or ServerError. A socket timeout asks
 * the request's retry policy to retry: if the policy returns, the loop sends the request again,
 * and if it throws, that error ends the call. Failures to connect or to resolve the host become
 * NoConnectionError, and other I/O failures become NetworkError.
 */
package com.albeza.volley.toolbox;

import com.albeza.volley.ClientError;
import com.albeza.volley.Network;
import com.albeza.volley.NetworkError;
import com.albeza.volley.NetworkResponse;
import com.albeza.volley.NoConnectionError;
import com.albeza.volley.Request;
import com.albeza.volley.ServerError;
import com.albeza.volley.TimeoutError;
import com.albeza.volley.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A network performing requests over an {@link HttpStack}: a timeout is retried as the request's
 * RetryPolicy allows, and a reply outside 2xx becomes a ClientError (4xx) or a ServerError.
 */
@SuppressWarnings("deprecation")
public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request,
                        Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Keys are case-insensitive, so a lookup of "Content-Type" also finds a header
                // sent as "content-type". A repeated header name keeps the last value put.
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                NetworkResponse networkResponse = new NetworkResponse(statusCode,
                        entityToBytes(httpResponse.getEntity()), headers);
                if (statusCode >= 200 && statusCode <= 299) {
                    return networkResponse;
                }
                if (statusCode >= 400 && statusCode <= 499) {
                    throw new ClientError(networkResponse);
                }
                // Every code outside 2xx and 4xx lands here, including 1xx, 3xx and 5xx.
                throw new ServerError(networkResponse);
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (ConnectException e) {
                throw new NoConnectionError(e);
            } catch (UnknownHostException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                throw new NetworkError(e);
            }
        }
    }

    /**
     * Reads the entity into memory in 1024-byte chunks. A null entity gives an empty array, not
     * null.
     */
    private static byte[] entityToBytes(HttpEntity entity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (entity != null) {
            InputStream in = entity.getContent();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
