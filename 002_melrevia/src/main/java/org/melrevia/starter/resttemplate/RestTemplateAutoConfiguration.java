/*
 * Builds an OkHttp-backed RestTemplate when the property ka4j.resttemplate.enabled is "true". A
 * single timeout in seconds from the properties is used for connect, read and write, and pool size
 * and keep-alive also come from the properties. The request-factory bean and the converter-array
 * bean are created only when the application defines none of its own. The restTemplate bean then
 * combines those two beans and refuses an empty converter array.
 */
package org.melrevia.starter.resttemplate;

import com.google.common.base.Preconditions;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * OkHttp 版本自动配置, 可以参考 SimpleClientHttpRequestFactory
 *
 */
@Configuration
@EnableConfigurationProperties(RestTemplateProperties.class)
@ConditionalOnProperty(prefix = "ka4j.resttemplate", value = "enabled", havingValue = "true")
public class RestTemplateAutoConfiguration {

    private final static Logger logger = LoggerFactory.getLogger(RestTemplateAutoConfiguration.class);

    private RestTemplateProperties restTemplateProperties;

    /**
     * The properties are kept here because the factory and pool methods read them later, when
     * Spring creates those beans.
     */
    public RestTemplateAutoConfiguration(RestTemplateProperties restTemplateProperties) {
        this.restTemplateProperties = restTemplateProperties;
    }

    @Bean
    public RestTemplate restTemplate(ClientHttpRequestFactory clientHttpRequestFactory,
                                     @Qualifier("httpMessageConverters") HttpMessageConverter[] httpMessageConverters) {
        // An empty converter array stops context startup with an IllegalArgumentException instead
        // of producing a RestTemplate that cannot convert any body.
        Preconditions.checkArgument(0 != httpMessageConverters.length, "HttpMessageConverter 数组不能为空");
        logger.info("Melrevia 自动配置 RestTemplate 使用 [{}]", clientHttpRequestFactory.getClass().getName());
        // The supplier hands back the same shared factory bean each time it is asked. The
        // converters are added on a builder that starts with none, so the resulting RestTemplate
        // uses them in place of its defaults.
        return new RestTemplateBuilder()
                .requestFactory(() -> clientHttpRequestFactory)
                .additionalMessageConverters(httpMessageConverters)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean(HttpMessageConverter[].class)
    public HttpMessageConverter[] httpMessageConverters() {
        // Order matters because RestTemplate uses the first converter that accepts a type. Strings
        // therefore go through the UTF-8 text converter before Jackson.
        return new HttpMessageConverter[] {
                new StringHttpMessageConverter(StandardCharsets.UTF_8),
                new MappingJackson2HttpMessageConverter(),
                new ByteArrayHttpMessageConverter()
        };
    }

    @Bean
    @ConditionalOnMissingBean
    public ClientHttpRequestFactory clientHttpRequestFactory() {
        // One value drives all three timeouts: a timeout of 10 gives 10 seconds each to connect,
        // read and write.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(restTemplateProperties.getTimeout(), TimeUnit.SECONDS)
                .readTimeout(restTemplateProperties.getTimeout(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .writeTimeout(restTemplateProperties.getTimeout(), TimeUnit.SECONDS)
                .connectionPool(connectionPool())
                .build();
        return new OkHttp3ClientHttpRequestFactory(httpClient);
    }

    /**
     * The pool keeps up to maxIdleConnections idle connections and closes each one after
     * keepAliveDuration seconds unused.
     */
    private ConnectionPool connectionPool() {
        return new ConnectionPool(restTemplateProperties.getMaxIdleConnections(),
                restTemplateProperties.getKeepAliveDuration(),
                TimeUnit.SECONDS);
    }

}
