/*
 * Exercises JsonParser.makeHttpRequest against an HttpServer bound to a free loopback port. The
 * server's handler records the Authorization header and the request body, then answers every
 * request with status 200 and the text in reply. Each test sets reply first, posts the same member
 * JSON with key "k-123", and checks the return value, a thrown XMLRPCException, or the recorded
 * fields. A new server is started and stopped around each test.
 */
package org.caltetec.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The newsletter subscribe request, against a server on loopback. Robolectric for android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private HttpServer server;
    private String url;
    /**
     * These fields are volatile because the handler writes them on the server's thread while the
     * test thread reads them.
     */
    private volatile String reply;
    private volatile String auth;
    private volatile String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                auth = exchange.getRequestHeaders().getFirst("Authorization");
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                InputStream stream = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                // Reading stops when read returns -1 at the end of the body.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    in.write(buffer, 0, n);
                }
                body = new String(in.toByteArray(), StandardCharsets.UTF_8);
                // reply must be set before the request arrives.
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                // The length sent is the UTF-8 byte count, which can differ from the character
                // count.
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lists/1/members";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object post(String method) throws Exception {
        // The non-ASCII "ë" checks that the body keeps its encoding on the way to the server.
        JSONObject member = new JSONObject().put("email_address", "zoë@example.com").put("status", "pending");
        return JsonParser.makeHttpRequest(url, "k-123", method, member);
    }

    @Test
    public void subscribePostsTheJsonWithTheApiKey() throws Exception {
        reply = "{\"status\":\"pending\"}";
        // A reply whose status is "pending" yields Boolean.TRUE, and the header carries the key as
        // "apikey k-123".
        assertEquals(Boolean.TRUE, post("POST"));
        assertEquals("apikey k-123", auth);
        assertEquals("zoë@example.com", new JSONObject(body).getString("email_address"));
    }

    @Test
    public void aRefusedSubscribeThrowsTheRepliesTitle() throws Exception {
        // With a numeric status and a title, the exception's message is that title.
        reply = "{\"status\":400,\"title\":\"Member Exists\"}";
        try {
            post("POST");
            fail();
        } catch (XMLRPCException refused) {
            assertEquals("Member Exists", refused.getMessage());
        }
    }

    @Test
    public void otherMethodsGiveTheServerErrorAndUnreadableRepliesThrowTheirCause() throws Exception {
        reply = "{\"status\":\"subscribed\"}";
        // For GET, the XMLRPCException is returned rather than thrown. The null body shows that no
        // request reached the server.
        assertEquals("Server Error! Please try again", ((XMLRPCException) post("GET")).getMessage());
        assertNull(body);
        reply = "{\"status\":\"cleaned\"}";
        try {
            post("POST");
            fail();
        } catch (XMLRPCException unreadable) {
            assertTrue(unreadable.getCause() instanceof JSONException);
        }
    }
}
