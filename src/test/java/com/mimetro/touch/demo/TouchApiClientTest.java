/*
 * Checks the form encoding of TouchApiClient.callBlp. A throwaway JDK HTTP server on loopback
 * records the raw request body. The body is then decoded as a URL-encoded form, and its first
 * field must carry the params unchanged.
 */
package com.mimetro.touch.demo;

import com.mimetro.touch.demo.api.TouchApiClient;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TouchApiClientTest {

    /** Params holding '+', '&' and '=' reach the server as the one form field "params", unchanged. */
    @Test
    public void blpParamsAreFormEncoded() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 binds a free port on loopback; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler only records the request body; it answers 404 with a length of -1, which
            // means no response body.
            body.set(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String params = "{\"sum\":\"1+1=2 & more\"}";
            new TouchApiClient("http://127.0.0.1:" + server.getAddress().getPort()).callBlp("crm", "note", params);
            // If '+' were not encoded it would decode to a space; a raw '&' would split the field
            // in two, and '=' would move the name/value boundary. Decoding must therefore give
            // back the exact text.
            NameValuePair field = URLEncodedUtils.parse(body.get(), StandardCharsets.UTF_8).get(0);
            assertEquals("params", field.getName());
            assertEquals("--context_param parameters=" + params, field.getValue());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
