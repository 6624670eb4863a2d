/*
 * Exercises NetWorkMgr.post against the platform stub and against a local HttpServer, and also
 * calls the bundled Volley's BasicNetwork directly. Each local context fails in its own way: /500
 * answers 500 with no body, /text answers 200 with a body that is not JSON, and /slow counts the
 * hit, sleeps eight seconds and closes without answering. NetWorkMgr must turn every failure into
 * one fixed error JSON delivered to the callback, while Volley must raise a distinct error class
 * for each failure.
 */
package com.norlezo.sdk.mgr;

import static host.Host.launch;
import static host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.albeza.volley.ClientError;
import com.albeza.volley.DefaultRetryPolicy;
import com.albeza.volley.NoConnectionError;
import com.albeza.volley.Request;
import com.albeza.volley.ServerError;
import com.albeza.volley.TimeoutError;
import com.albeza.volley.VolleyError;
import com.albeza.volley.toolbox.BasicNetwork;
import com.albeza.volley.toolbox.HurlStack;
import com.albeza.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.rxsgws.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import platform.PlatformServer;

/** Requests through NetWorkMgr and the project's Volley, against the platform and a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkMgrTest {

    /**
     * Every failure reaches NetWorkMgr's callers as this same reply, with errno as the string
     * "-1".
     */
    private static final String NETWORK_ERROR = "{\"errno\":\"-1\",\"errmsg\":\"请检查网络\"}";

    private HttpServer local;
    private final AtomicInteger slowHits = new AtomicInteger();

    @Before
    public void startLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress(). The
        // cached pool keeps a sleeping /slow handler from blocking other requests.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.setExecutor(Executors.newCachedThreadPool());
        local.createContext("/500", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        local.createContext("/text", exchange -> {
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        local.createContext("/slow", exchange -> {
            // Counted so the retry test can tell how many attempts arrived.
            slowHits.incrementAndGet();
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        local.start();
    }

    @After
    public void stopLocalServer() {
        // A zero delay means a /slow handler that is still sleeping does not hold up teardown.
        local.stop(0);
    }

    @Test
    public void formPostReachesThePlatformAndItsReplyTheMainThread() throws Exception {
        MainActivity main = launch();
        final List<Object> reply = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", "20");
        // The callback records the reply and whether it ran on the main looper.
        NetWorkMgr.getInstance().post(main, "https://api.platform.example/api/init", params, response -> {
            reply.add(response);
            reply.add(Looper.myLooper() == Looper.getMainLooper());
        });
        until(() -> !reply.isEmpty());
        assertEquals(0, ((JSONObject) reply.get(0)).getInt("errno"));
        assertEquals(true, reply.get(1));
    }

    @Test
    public void everyFailureReachesTheCallerAsTheNetworkError() throws Exception {
        MainActivity main = launch();
        String base = "http://127.0.0.1:" + local.getAddress().getPort();
        // Five failures: nothing listening on a just-freed port, an unknown platform path, a 500,
        // a 200 that is not JSON, and a timeout.
        String[] urls = {"http://127.0.0.1:" + freePort() + "/api/init", "https://api.platform.example/api/unknown",
                base + "/500", base + "/text", base + "/slow"};
        final Map<String, String> replies = new HashMap<>();
        for (final String url : urls) {
            NetWorkMgr.getInstance().post(main, url, new HashMap<String, String>(),
                    response -> replies.put(url, response.toString()));
        }
        // The replies finish in any order, so the test waits until all five are in.
        until(() -> replies.size() == urls.length);
        for (String url : urls) {
            assertEquals(url, new JSONObject(NETWORK_ERROR).toString(), replies.get(url));
        }
    }

    @Test
    public void volleyNamesEachFailure() throws Exception {
        PlatformServer.start();
        String base = "http://127.0.0.1:" + local.getAddress().getPort();
        assertFailure(NoConnectionError.class, "http://127.0.0.1:" + freePort() + "/");
        assertEquals(404, assertFailure(ClientError.class, "https://api.platform.example/api/unknown")
                .networkResponse.statusCode);
        VolleyError server = assertFailure(ServerError.class, base + "/500");
        // In Volley, ClientError extends ServerError, so the 500 is also checked not to be a
        // client error.
        assertTrue(!(server instanceof ClientError) && server.networkResponse.statusCode == 500);
        assertFailure(TimeoutError.class, base + "/slow");
        // A 300 ms timeout with one retry gives exactly two hits on /slow.
        assertEquals(2, slowHits.get());
    }

    private static VolleyError assertFailure(Class<? extends VolleyError> type, String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url, null, null);
        // 300 ms initial timeout, one retry and a backoff multiplier of 1, so both attempts time
        // out at 300 ms, far below the handler's eight-second sleep.
        request.setRetryPolicy(new DefaultRetryPolicy(300, 1, 1f));
        try {
            // The request runs synchronously on the test thread without a queue, so failures
            // surface as a thrown VolleyError.
            new BasicNetwork(new HurlStack()).performRequest(request);
        } catch (VolleyError error) {
            assertEquals(url, type, error.getClass());
            return error;
        }
        // Reached only when the request did not throw.
        fail(url + " did not fail");
        return null;
    }

    private static int freePort() throws Exception {
        // The socket binds a free port and closes at once, leaving a port with nothing listening,
        // so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
