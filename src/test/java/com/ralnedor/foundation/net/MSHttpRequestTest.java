package com.ralnedor.foundation.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSHttpRequestTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 binds a free port; run reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The echo sends the body back unchanged, so the response shows exactly what was
            // posted.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> run(String path, MSHttpRequestParams params) throws Exception {
        final List<String> events = new ArrayList<>();
        MSHttpRequest request = new MSHttpRequest() {
        };
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path).setMethod(1).setParams(params);
        request.setResponseHandler(new MSHttpResponseHandler() {
            @Override
            protected ParseResult parseBody(byte[] rawBody) {
                ParseResult result = new ParseResult();
                result.data = new String(rawBody, StandardCharsets.UTF_8);
                return result;
            }
        });
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onStart(MSHttpRequest r) { events.add("start"); }
            @Override
            public void onSuccess(MSHttpRequest r) { events.add("success"); }
            @Override
            public void onResponse(MSHttpRequest r, Object result) { events.add("response " + result); }
            @Override
            public void onFailure(MSHttpRequest r, MSHttpException error, Object result) {
                events.add("failure " + error.getErrorCode());
            }
            @Override
            public void onFinish(MSHttpRequest r) { events.add("finish"); }
            @Override
            public void onCancel(MSHttpRequest r) { events.add("cancel"); }
        });
        // Callbacks reach the list only while the loop below idles the main looper.
        request.execute();
        long end = System.currentTimeMillis() + 10000;
        // "cancel" is the last event in both tests, so wait for it or for 10 s; on timeout the
        // list comes back short and the assertions fail.
        while (!events.contains("cancel") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void postsJsonAndDeliversTheAnswerWithFinishLast() throws Exception {
        MSHttpRequestParams params = new MSHttpRequestParams();
        params.put("name", "圈子");
        List<String> events = run("/echo", params);
        // cancel arrives even after a successful request, and only after finish.
        assertArrayEquals(new String[]{"start", "success", "response {\"name\":\"圈子\"}", "finish", "cancel"},
                events.toArray());
    }

    @Test
    public void aNon2xxAnswerIsAFailureWithItsStatus() throws Exception {
        List<String> events = run("/missing", new MSHttpRequestParams());
        // The failure carries the HTTP status as its error code and still comes before finish.
        assertEquals("failure 404", events.get(2));
        assertEquals("finish", events.get(3));
    }
}
