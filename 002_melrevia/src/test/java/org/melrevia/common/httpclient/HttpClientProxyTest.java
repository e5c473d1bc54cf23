/*
 * Runs the blocking and the asynchronous HTTP proxy, each built by its factory bean, against a JDK
 * HttpServer on a free loopback port. The server starts once for the class. /echo reflects the
 * method, raw query, body and X-Token header, /gzip sends a compressed body, and /missing answers
 * 404. Each test loops over both proxies, so the two must give the same HttpResult for the same
 * call.
 */
package org.melrevia.common.httpclient;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both proxies, as their factory beans make them, against a server on loopback.
 */
class HttpClientProxyTest {

    private static HttpServer server;

    private static String base;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the bound address, so
        // tests can only use base after startServer has run.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            String header = exchange.getRequestHeaders().getFirst("X-Token");
            // A missing query and a missing header are null, which string concatenation turns into
            // the word null; an empty body leaves two spaces in a row.
            respond(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body + " " + header,
                    exchange, 200, false);
        });
        server.createContext("/gzip", exchange -> respond("压缩的内容", exchange, 200, true));
        server.createContext("/missing", exchange -> respond("nope", exchange, 404, false));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void respond(String text, com.sun.net.httpserver.HttpExchange exchange, int status, boolean gzip) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(compressed)) {
                out.write(body);
            }
            body = compressed.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        // The length sent is that of the bytes actually written, the compressed ones for gzip, so
        // the client reads a fixed-length body.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static AbstractHttpClientProxy[] proxies() throws Exception {
        HttpClientProxyFactoryBean syncFactory = new HttpClientProxyFactoryBean();
        syncFactory.setMaxPerRoute(4);
        syncFactory.setTimeoutMills(3000);
        AsyncHttpClientProxyFactoryBean asyncFactory = new AsyncHttpClientProxyFactoryBean();
        asyncFactory.setMaxPerRoute(4);
        asyncFactory.setTimeoutMills(3000);
        // Both proxies get the same route limit and timeout, so the loop compares like with like.
        asyncFactory.setMaxConcurrencyCount(2);
        return new AbstractHttpClientProxy[] {syncFactory.getObject(), asyncFactory.getObject()};
    }

    @Test
    void methodsParametersHeadersAndGzipAnswers() throws Exception {
        ImmutableMap<String, String> token = ImmutableMap.of("X-Token", "t1");
        for (AbstractHttpClientProxy proxy : proxies()) {
            HttpResult get = proxy.get(base + "/echo", ImmutableMap.of("q", "a&b=c 100%", "名", "值"), token);
            assertThat(get.getStatus()).isEqualTo(200);
            // Map parameters go into the query form-encoded. A space becomes +, and &, = and % are
            // escaped. The non-ASCII key and value become UTF-8 percent escapes. The double space
            // marks the empty body.
            assertThat(get.getBody()).isEqualTo("GET q=a%26b%3Dc+100%25&%E5%90%8D=%E5%80%BC  t1");
            // Posting a map sends it as a form body, so the query stays null.
            assertThat(proxy.post(base + "/echo", ImmutableMap.of("k", "v 1")).getBody()).isEqualTo("POST null k=v+1 null");
            assertThat(proxy.post(base + "/echo", "{\"a\":1}", token).getBody()).isEqualTo("POST null {\"a\":1} t1");
            // For PUT the parameters are joined with & onto the query already in the URL.
            assertThat(proxy.put(base + "/echo?v=2", ImmutableMap.of("id", "7"), null).getBody()).isEqualTo("PUT v=2&id=7  null");
            assertThat(proxy.delete(base + "/echo", null, null).getBody()).isEqualTo("DELETE null  null");
            assertThat(proxy.get(base + "/gzip", null, null).getBody()).isEqualTo("压缩的内容");
        }
    }

    @Test
    void otherStatusesKeepNoBodyAndAFailedRequestIsA500() throws Exception {
        int closedPort;
        // Binding and then closing a socket leaves a port that most likely has no listener, so a
        // request to it fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (AbstractHttpClientProxy proxy : proxies()) {
            HttpResult missing = proxy.get(base + "/missing", null, null);
            assertThat(missing.getStatus()).isEqualTo(404);
            assertThat(missing.getBody()).isNull();

            HttpResult failed = proxy.get("http://127.0.0.1:" + closedPort + "/echo", null, null);
            // A connection failure comes back as a result with status 500 and some text, not as an
            // exception.
            assertThat(failed.getStatus()).isEqualTo(500);
            assertThat(failed.getBody()).isNotEmpty();
        }
    }
}
