/*
 * Starts a loopback JDK HttpServer with two fixed answers, then boots a whole Spring Boot
 * application with the RestTemplate properties set. It checks that the RestTemplate bean uses
 * OkHttp, decodes a UTF-8 JSON body to a String and returns an octet-stream body as a byte array.
 * Afterwards a bare context with the auto-configuration and no properties must hold no
 * RestTemplate bean.
 */
package org.melrevia.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.melrevia.starter.resttemplate.RestTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A Spring Boot web application with ka4j.resttemplate.enabled=true, the auto-configuration found
 * through spring.factories, gets an OkHttp-backed RestTemplate built from the kit's converter array.
 */
class RestTemplateAutoConfigurationTest {

    /**
     * Boot source for the application: auto-configuration is on, but with
     * DataSourceAutoConfiguration excluded no data source is configured.
     */
    @EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
    static class Client {
    }

    /**
     * Answers every request under path with status 200, the given Content-Type and the body.
     * Passing body.length sends a fixed-length body; a zero-length array would switch the JDK
     * server to chunked encoding, because it reads 0 as an unknown length.
     */
    private static void answer(HttpServer server, String path, String contentType, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    void okHttpRestTemplateReadsTextAndBytesWhenEnabled() throws IOException {
        // Port 0 lets the system pick a free port and backlog 0 takes its default, so the real
        // port is read back from the server once it is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer(server, "/hello", "application/json", "{\"greeting\":\"你好\"}".getBytes(StandardCharsets.UTF_8));
        answer(server, "/bytes", "application/octet-stream", new byte[] {0, 1, -2});
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // server.port=0 gives the booted web application a random port of its own.
        // Try-with-resources closes the context before the finally block stops the HTTP server.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Client.class)
                .properties("server.port=0", "ka4j.resttemplate.enabled=true", "ka4j.resttemplate.timeout=5").run()) {
            RestTemplate restTemplate = context.getBean(RestTemplate.class);
            assertThat(restTemplate.getRequestFactory()).isInstanceOf(OkHttp3ClientHttpRequestFactory.class);
            assertThat(restTemplate.getForObject(base + "/hello", String.class)).isEqualTo("{\"greeting\":\"你好\"}");
            // The values 0, 1 and -2 come back unchanged, so the byte-array path applies no
            // character decoding.
            assertThat(restTemplate.getForObject(base + "/bytes", byte[].class)).containsExactly(0, 1, -2);
        } finally {
            server.stop(0);
        }
        // With no properties set, the auto-configuration contributes no RestTemplate, so the bean
        // only appears when it is enabled.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(RestTemplateAutoConfiguration.class))
                .run(context -> assertThat(context).doesNotHaveBean(RestTemplate.class));
    }
}
