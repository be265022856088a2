/*
 * Runs HttpUtil against a local com.sun HttpServer started fresh for each test, which echoes the
 * method, the query and the body. The tests check how GET and POST place parameters, that null
 * values are dropped, that long UTF-8 answers arrive whole, and that the context-taking calls need
 * network-state permission. They also check that an error status becomes an exception.
 */
package com.lanrevan.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lanrevan.data.ErrorCode;
import com.lanrevan.net.exception.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/** HttpUtil against a server on 127.0.0.1 that answers "method query body" (the query decoded), or 404 on /missing. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                // The whole body is read so that a POST body can be echoed back.
                for (int n; (n = in.read(b)) != -1; ) {
                    body.write(b, 0, n);
                }
                // URI.getQuery decodes %xx escapes but leaves '+' as it is, so a space sent as '+'
                // shows up as "t+1". With no query the echo reads "null".
                byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                        + body.toString("UTF-8")).getBytes("UTF-8");
                // The length comes from the encoded bytes, not the characters, so multibyte
                // answers are not cut short.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                        answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                // Closing the body stream completes the exchange.
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }

    private Map<String, Object> params() {
        // LinkedHashMap keeps insertion order, which fixes the expected parameter order. The null
        // "skipped" entry is expected to be left out of the encoded result.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("transactionId", "t 1");
        params.put("skipped", null);
        params.put("price", 10000);
        return params;
    }

    @Test
    public void getAndPostReachTheServer() throws Exception {
        // GET puts "1=1&" before the parameters; the trailing space is the empty body.
        assertEquals("GET 1=1&transactionId=t+1&price=10000 ", HttpUtil.get(base + "/pay", params()).getBody());
        // an answer of several 1 KB reads, whose three-byte characters straddle them, comes back whole
        StringBuilder thai = new StringBuilder();
        // 200 copies of 8 characters at 3 UTF-8 bytes each make 4800 bytes. Since 1024 is not a
        // multiple of 3, characters fall across read boundaries.
        for (int i = 0; i < 200; i++) {
            thai.append("ชำระเงิน");
        }
        Map<String, Object> longAnswer = new LinkedHashMap<String, Object>();
        // The value is a StringBuilder, so HttpUtil must accept any Object; the expected text uses
        // its string form.
        longAnswer.put("desc", thai);
        assertEquals("GET 1=1&desc=" + thai + " ", HttpUtil.get(base + "/pay", longAnswer).getBody());
        // POST sends the parameters as the body, without the "1=1" prefix, so the echoed query is
        // null.
        assertEquals("POST null transactionId=t+1&price=10000", HttpUtil.post(base + "/pay", params()).getBody());

        // Granted only here; the next test runs without this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // getByUrl sends the given query as it is, and a null map adds nothing.
        assertEquals("GET a=1 ", HttpUtil.getByUrl(app, base + "/pay", "a=1", null).getBody());
        Map<String, Object> encrypted = new LinkedHashMap<String, Object>();
        encrypted.put("encrypt", "x1");
        // The map's entries are appended after the given query string.
        assertEquals("GET a=1&encrypt=x1 ", HttpUtil.get(app, base + "/pay", "a=1", encrypted).getBody());
    }

    @Test
    public void refusesWithoutNetworkPermissionAndOnAnErrorStatus() {
        try {
            // Without ACCESS_NETWORK_STATE, both context-taking calls throw PERMISSION_DENIED
            // before any request is made.
            HttpUtil.get(app, base + "/pay", "a=1", null);
            fail();
        } catch (HttpException e) {
            assertEquals(ErrorCode.PERMISSION_DENIED, e.getCode());
        }
        try {
            HttpUtil.getByUrl(app, base + "/pay", "a=1", null);
            fail();
        } catch (HttpException e) {
            assertEquals(ErrorCode.PERMISSION_DENIED, e.getCode());
        }
        try {
            // The handler answers 404 on /missing, which HttpUtil turns into REQUEST_FAILED.
            HttpUtil.get(base + "/missing", params());
            fail();
        } catch (HttpException e) {
            assertEquals(ErrorCode.REQUEST_FAILED, e.getCode());
        }
    }
}
