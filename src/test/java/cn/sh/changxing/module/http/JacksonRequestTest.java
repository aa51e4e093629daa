/*
 * Runs an in-process HttpServer with an /echo context and a /fail context. Each test builds a
 * JacksonRequest, and send adds it to RequestQueueFactory's TYPE_LOGIN queue. send then pumps the
 * Robolectric main looper until a listener fills an AtomicReference or ten seconds pass. /echo
 * records the X-Token header and answers a head/body JSON built from the request, while /fail
 * answers 500. Together they show the typed parse through a TypeReference, header passing and
 * error delivery.
 */
package cn.sh.changxing.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A JacksonRequest on RequestQueueFactory's queue against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class JacksonRequestTest {

    private HttpServer server;
    /**
     * The handler runs on the server's thread while the assertions run on the test thread, so the
     * header travels through an AtomicReference.
     */
    private final AtomicReference<String> receivedHeader = new AtomicReference<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the real one back. A backlog of 0
        // leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with resCode "0" and the body it received, upper-casing the "name" field.
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst gives null when the request carried no X-Token header.
                receivedHeader.set(exchange.getRequestHeaders().getFirst("X-Token"));
                ObjectMapper mapper = new ObjectMapper();
                JsonNode request = mapper.readTree(readAll(exchange.getRequestBody()));
                ObjectNode answer = mapper.createObjectNode();
                ObjectNode head = answer.putObject("head");
                head.put("resCode", "0");
                // Putting the HTTP method into resMessage lets the test confirm the request was
                // sent as a POST.
                head.put("resMessage", "method " + exchange.getRequestMethod());
                ObjectNode body = answer.putObject("body");
                // The request JSON is expected to hold body.name as text; a name of "tom" comes
                // back as "TOM".
                body.put("name", request.get("body").get("name").getTextValue().toUpperCase());
                reply(exchange, 200, mapper.writeValueAsBytes(answer));
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 500, "{}".getBytes("utf-8"));
            }
        });
        // The server is started only after both contexts are registered.
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheEntityAndParsesTheAnswer() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("name", "tom");
        HttpEntityRequest<Map<String, String>> entity = new HttpEntityRequest<Map<String, String>>();
        entity.setBody(body);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Token", "abc");

        final AtomicReference<HttpEntityResponse<Map<String, String>>> result =
                new AtomicReference<HttpEntityResponse<Map<String, String>>>();
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson can build
        // an HttpEntityResponse whose body is a Map of strings. The error listener is null here.
        send(new JacksonRequest<HttpEntityResponse<Map<String, String>>>(Request.Method.POST,
                url("/echo"), entity,
                new TypeReference<HttpEntityResponse<Map<String, String>>>() {
                }, headers, RuntimeEnvironment.getApplication(),
                new Response.Listener<HttpEntityResponse<Map<String, String>>>() {
                    @Override
                    public void onResponse(HttpEntityResponse<Map<String, String>> response) {
                        result.set(response);
                    }
                }, null), result);

        assertEquals("0", result.get().getHead().getResCode());
        assertEquals("method POST", result.get().getHead().getResMessage());
        assertEquals("TOM", result.get().getBody().get("name"));
        assertEquals("abc", receivedHeader.get());
    }

    @Test
    public void aServerErrorReachesTheErrorListener() {
        final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();
        send(new JacksonRequest<HttpEntityResponse<Map<String, String>>>(Request.Method.POST,
                url("/fail"), new HttpEntityRequest<Map<String, String>>(),
                new TypeReference<HttpEntityResponse<Map<String, String>>>() {
                }, null, RuntimeEnvironment.getApplication(),
                new Response.Listener<HttpEntityResponse<Map<String, String>>>() {
                    @Override
                    public void onResponse(HttpEntityResponse<Map<String, String>> response) {
                        throw new AssertionError("no response expected");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        error.set(e);
                    }
                }), error);

        // A non-null networkResponse shows that the error came from an HTTP answer and not from a
        // failed connection.
        assertNotNull(error.get().networkResponse);
        assertEquals(500, error.get().networkResponse.statusCode);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The listeners are delivered on the main looper, which under Robolectric only runs when it is
     * idled. That is why the loop idles the looper and sleeps 20 ms between checks, until done is
     * set or the ten-second deadline passes. An interrupt ends the wait early, and the final
     * assertion then fails if nothing arrived.
     */
    private void send(Request<?> request, AtomicReference<?> done) {
        RequestQueueFactory.getInstance(RuntimeEnvironment.getApplication())
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN).add(request);
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("no answer in time", done.get() != null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // The stream is read in 1024-byte chunks until read returns -1 at the end of the body.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The headers, including the exact length, must be sent before the body is written.
        // Closing the exchange ends the response.
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
