/*
 * Spring factory bean that builds the HttpClientProxy from three settings: a per-route connection
 * limit, one timeout and a retry count. getObject wires a pooling connection manager, a request
 * config, a retry handler and the gzip response interceptor into a CloseableHttpClient, then wraps
 * it in the proxy. The setters must run before getObject, and destroy closes the client kept in
 * the field.
 */
package org.melrevia.common.httpclient;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.melrevia.common.httpclient.interceptor.GZIPHttpResponseInterceptor;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

/**
 * 代理工厂类
 */
public final class HttpClientProxyFactoryBean implements FactoryBean<HttpClientProxy>, DisposableBean {

    /**
     * Holds the client most recently built by getObject so destroy can close it.
     */
    private CloseableHttpClient httpClient;

    private int maxPerRoute;

    private int timeoutMills;

    private int requestRetryCount;

    public int getMaxPerRoute() {
        return maxPerRoute;
    }

    public void setMaxPerRoute(int maxPerRoute) {
        this.maxPerRoute = maxPerRoute;
    }

    public int getTimeoutMills() {
        return timeoutMills;
    }

    public void setTimeoutMills(int timeoutMills) {
        this.timeoutMills = timeoutMills;
    }

    public int getRequestRetryCount() {
        return requestRetryCount;
    }

    public void setRequestRetryCount(int requestRetryCount) {
        this.requestRetryCount = requestRetryCount;
    }

    @Override
    public HttpClientProxy getObject() throws Exception {
        // Zero for either the route limit or the timeout fails at once with
        // IllegalArgumentException. The retry count may be zero.
        Preconditions.checkArgument(0 != maxPerRoute && 0 != timeoutMills);
        // Each call builds a new pool and client. Spring keeps one result because isSingleton
        // returns true, and destroy closes its client.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        // The same millisecond value bounds the wait for a pooled connection, the connect and each
        // socket read; 5000, for example, gives five seconds to each.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(timeoutMills)
                .setConnectTimeout(timeoutMills).setSocketTimeout(timeoutMills).setContentCompressionEnabled(true)
                .build();
        // With a count of 3, up to three retries are allowed, even for requests already sent. A
        // count of 0 turns off both retries and resending.
        boolean requestSentRetryEnabled = 0 != requestRetryCount;
        HttpRequestRetryHandler httpRequestRetryHandler = new StandardHttpRequestRetryHandler(requestRetryCount,
                requestSentRetryEnabled);
        // The gzip interceptor is added first so decompression happens before later response
        // interceptors see the entity.
        httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager).setRetryHandler(httpRequestRetryHandler)
                .addInterceptorFirst(new GZIPHttpResponseInterceptor()).build();
        return new HttpClientProxy(httpClient);
    }

    @Override
    public Class<HttpClientProxy> getObjectType() {
        return HttpClientProxy.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void destroy() throws Exception {
        if (Objects.nonNull(httpClient)) {
            httpClient.close();
        }
    }
}
