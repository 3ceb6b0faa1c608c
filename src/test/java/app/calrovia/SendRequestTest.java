/*
 * Starts a local HTTP server that records the method, four request headers and the gunzipped body
 * of each request, then answers according to the request path. Each test builds a batch through
 * send, passes it to TransportTask backed by an HttpBackend, and checks both what the server
 * recorded and the returned HttpResponse. The handler always reads the body through
 * GZIPInputStream, so a request must arrive gzip-compressed for it to be recorded.
 */
package app.calrovia;

import static org.junit.Assert.*;

import backend.HttpBackend;
import backend.HttpResponse;

import com.google.firebase.messaging.Holder;
import com.sun.net.httpserver.HttpServer;

import encoding.DataEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonEncoderConfig;

import model.BatchRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendRequestTest {
    /**
     * Written by the server handler on each request and read by the tests after send returns, so a
     * later request overwrites the entries of an earlier one.
     */
    private final HashMap<String, String> got = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before public void serve() throws IOException {
        // Port 0 makes the system pick a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            got.put("method", x.getRequestMethod());
            for (String h : new String[]{"Content-Encoding", "Content-Type", "X-Goog-Api-Key", "Cookie"})
                got.put(h, x.getRequestHeaders().getFirst(h));
            got.put("body", new String(new GZIPInputStream(x.getRequestBody()).readAllBytes()));
            String path = x.getRequestURI().getPath();
            // Every 200 reply carries this JSON, but only /gzip compresses it and adds
            // Content-Encoding and Set-Cookie, so /raw checks the uncompressed path with no
            // cookie.
            byte[] reply = "{\"skip\":[1,{\"a\":2}],\"next_request_wait_millis\":1500}".getBytes();
            if (path.equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (OutputStream z = new GZIPOutputStream(zipped)) { z.write(reply); }
                reply = zipped.toByteArray();
                x.getResponseHeaders().add("Content-Encoding", "gzip");
                x.getResponseHeaders().add("Set-Cookie", "NID=abc=1; Path=/");
            }
            // Location goes on every response, but only /moved answers 302; /missing answers 404
            // so the test can check that redirect stays null then.
            x.getResponseHeaders().add("Location", base + "/gzip");
            int code = path.equals("/moved") ? 302 : path.equals("/missing") ? 404 : 200;
            // A length of -1 sends no body, which is why the reply is written only for 200.
            x.sendResponseHeaders(code, code == 200 ? reply.length : -1);
            if (code == 200) x.getResponseBody().write(reply);
            x.close();
        });
        server.start();
    }

    @After public void stop() { server.stop(0); }

    /**
     * The config drops null values and encodes a StringBuilder as an object with a "text" field;
     * the given bodies become the batch in argument order.
     */
    private HttpResponse send(String url, Object... body) throws IOException {
        JsonEncoderConfig config = new JsonEncoderConfig();
        config.ignoreNulls = true;
        config.objectEncoders.put(StringBuilder.class, (v, w) -> w.add("text", v.toString()));
        Holder request = new Holder();
        request.c = new URL(url);
        request.b = "n1";
        request.e = "key";
        BatchRequest batch = new BatchRequest();
        batch.addAll(Arrays.asList(body));
        request.d = batch;
        return new TransportTask(0, new HttpBackend(new DataEncoder(config), 5000)).sendRequest(request);
    }

    @Test public void sendPostsGzipJsonAndReadsReply() throws IOException {
        HashMap<String, Object> event = new HashMap<>();
        event.put("a", 1);
        event.put("gone", null);
        // Expected body trace: the "gone" entry is null and dropped, the list becomes ["x",true],
        // and the StringBuilder becomes {"text":"hi"}.
        HttpResponse r = send(base + "/gzip", event, Arrays.asList("x", true), new StringBuilder("hi"));
        assertEquals("POST", got.get("method"));
        assertEquals("gzip", got.get("Content-Encoding"));
        assertEquals("application/json", got.get("Content-Type"));
        assertEquals("key", got.get("X-Goog-Api-Key"));
        assertEquals("NID=n1", got.get("Cookie"));
        assertEquals("[{\"a\":1},[\"x\",true],{\"text\":\"hi\"}]", got.get("body"));
        assertEquals(200, r.status);
        assertEquals(1500, r.waitMillis);
        // The reply header NID=abc=1; Path=/ comes back as abc=1, the part after the NID= name and
        // before the attribute separator.
        assertEquals("abc=1", r.cookie);
        r = send(base + "/raw");
        assertEquals(1500, r.waitMillis);
        assertNull(r.cookie);
    }

    @Test public void sendReportsRedirectErrorsAndFailures() throws IOException {
        HttpResponse r = send(base + "/moved");
        assertEquals(302, r.status);
        assertEquals(new URL(base + "/gzip"), r.redirect);
        r = send(base + "/missing");
        assertEquals(404, r.status);
        assertNull(r.redirect);
        int closed;
        // Binding and then closing a ServerSocket yields a port with nothing listening, and the
        // failed connection is expected to come back as status 500 rather than an exception.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        assertEquals(500, send("http://127.0.0.1:" + closed + "/").status);
        // A bare Object has no entry in objectEncoders; the test expects this to be reported as
        // status 400.
        assertEquals(400, send(base + "/raw", new Object()).status);
    }
}
