package org.melrevia.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.melrevia.starter.resttemplate.RestTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * L5: ka4j.resttemplate.enabled=true gives an OkHttp-backed RestTemplate.
 */
class RestTemplateAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RestTemplateAutoConfiguration.class));

    @Test
    void okHttpRestTemplateWhenEnabled() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "{\"greeting\":\"你好\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            runner.withPropertyValues("ka4j.resttemplate.enabled=true", "ka4j.resttemplate.timeout=5").run(context -> {
                RestTemplate restTemplate = context.getBean(RestTemplate.class);
                assertThat(restTemplate.getRequestFactory()).isInstanceOf(OkHttp3ClientHttpRequestFactory.class);
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
                assertThat(restTemplate.getForObject(url, String.class)).isEqualTo("{\"greeting\":\"你好\"}");
            });
        } finally {
            server.stop(0);
        }
        runner.run(context -> assertThat(context).doesNotHaveBean(RestTemplate.class));
    }
}
