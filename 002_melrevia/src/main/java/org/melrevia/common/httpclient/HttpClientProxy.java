/*
 * Sends one prepared Apache HttpClient request through the client supplied by the factory bean and
 * turns the outcome into an HttpResult holding a status code and a body. Caller headers are put on
 * the request first, then the request runs with a fresh context. An I/O failure is folded into the
 * result with status 500 rather than thrown, and the connection is released on every path.
 */
package org.melrevia.common.httpclient;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.melrevia.common.util.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * httpClient apache实现代理
 */
public final class HttpClientProxy extends AbstractHttpClientProxy {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientProxy.class);

    private CloseableHttpClient httpClient;

    HttpClientProxy(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    protected HttpResult request(HttpRequestBase httpRequestBase, Map<String, String> requestHeader) {
        Preconditions.checkNotNull(httpRequestBase, "HttpRequestBase must be not null");
        String method = httpRequestBase.getRequestLine().getMethod();
        logger.info("Send {} request url: {}", method, httpRequestBase.getRequestLine().getUri());
        // A null or empty header map is skipped. setHeader replaces any header of the same name
        // already on the request.
        if (!CollectionUtils.isEmpty(requestHeader)) {
            requestHeader.forEach((name, value) -> httpRequestBase.setHeader(name, value));
            logger.info("Send {} request header: {}", method, JsonUtils.getJson(requestHeader));
        }
        HttpResult httpResult = new HttpResult();
        try (CloseableHttpResponse httpResponse = httpClient.execute(httpRequestBase, HttpClientContext.create())) {
            HttpEntity responseEntity = httpResponse.getEntity();
            // Only a 200 response with an entity gets a body here; a 404, for example, yields
            // status 404 and no body set.
            if (Objects.nonNull(responseEntity) && HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                httpResult.setBody(EntityUtils.toString(responseEntity));
            }
            httpResult.setStatus(httpResponse.getStatusLine().getStatusCode());
            // Drains whatever is left of the entity, such as an unread non-200 body, so the pooled
            // connection can be reused. A null entity is ignored.
            EntityUtils.consume(responseEntity);
        } catch (IOException e) {
            // No status exists when execution fails, so the result reports 500 with the exception
            // message as its body.
            httpResult.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            httpResult.setBody(e.getMessage());
            logger.error("Send request [" + httpRequestBase.getRequestLine().getUri() + "] failed", e);
            return httpResult;
        } finally {
            httpRequestBase.releaseConnection();
        }
        return httpResult;
    }
}
