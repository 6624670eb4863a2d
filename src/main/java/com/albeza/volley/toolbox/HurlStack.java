/*
 * Performs one request with HttpURLConnection and repackages the outcome as an Apache
 * HttpResponse. Timeouts come from the request's retry policy, a POST writes the request's form
 * body, and the reply's status, body stream and headers are copied over. The body stream is handed
 * over unread, so the caller has to read it.
 */
package com.albeza.volley.toolbox;

import com.albeza.volley.AuthFailureError;
import com.albeza.volley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * An {@link HttpStack} based on {@link HttpURLConnection}.
 */
@SuppressWarnings("deprecation")
public class HurlStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // This is read on every call, so after a timeout the retry policy's grown timeout applies
        // to the next attempt. Connecting and reading each get the full value.
        int timeoutMs = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Other methods are sent as GET, HttpURLConnection's default, with no body.
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            // A POST whose params are null or empty sends neither a body nor a Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        }

        int responseCode = connection.getResponseCode();
        // getResponseCode returns -1 when the reply is not valid HTTP. Throwing IOException lets
        // BasicNetwork turn that into a NetworkError.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The status line says HTTP/1.1 whatever version the server used; only the code and
        // message come from the connection.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        InputStream content;
        try {
            content = connection.getInputStream();
        } catch (IOException ioe) {
            // 4xx and 5xx replies keep their body in the error stream.
            content = connection.getErrorStream();
        }
        if (content != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(content);
            entity.setContentLength(connection.getContentLength());
            response.setEntity(entity);
        }
        // Only the first value of each header is kept. The null key, which HttpURLConnection uses
        // for the status line, is skipped.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
