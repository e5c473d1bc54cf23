/*
 * Builds a configured AsyncHttpClientProxy for Spring. Setters supply the per-route connection
 * cap, a timeout in milliseconds and the concurrency limit. getObject turns these into an I/O
 * reactor, a pooled connection manager, a request config and an unstarted async client, then wraps
 * the client in the proxy with one response interceptor. The client is kept so that destroy can
 * close it at context shutdown.
 */
package org.melrevia.common.httpclient;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.melrevia.common.httpclient.interceptor.GZIPHttpResponseInterceptor;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

public class AsyncHttpClientProxyFactoryBean implements FactoryBean<AsyncHttpClientProxy>, DisposableBean
{

    /**
     * Holds the client from the latest getObject call, which destroy closes.
     */
    private CloseableHttpAsyncClient httpAsyncClient;

    private int maxPerRoute;

    private int timeoutMills;

    private int maxConcurrencyCount;

    public int getMaxPerRoute()
    {
        return maxPerRoute;
    }

    public void setMaxPerRoute(int maxPerRoute)
    {
        this.maxPerRoute = maxPerRoute;
    }

    public int getTimeoutMills()
    {
        return timeoutMills;
    }

    public void setTimeoutMills(int timeoutMills)
    {
        this.timeoutMills = timeoutMills;
    }

    public int getMaxConcurrencyCount()
    {
        return maxConcurrencyCount;
    }

    public void setMaxConcurrencyCount(int maxConcurrencyCount)
    {
        this.maxConcurrencyCount = maxConcurrencyCount;
    }

    @Override
    public AsyncHttpClientProxy getObject() throws Exception
    {
        // All three settings must be set; only zero is rejected here, with
        // IllegalArgumentException.
        Preconditions.checkArgument(0 != maxPerRoute && 0 != timeoutMills && 0 != maxConcurrencyCount);

        // I/O Reactor Config - 创建异步请求客户端的 Reactor Config
        IOReactorConfig ioReactorConfig = IOReactorConfig.custom()
                .setIoThreadCount(Runtime.getRuntime().availableProcessors())
                .setConnectTimeout(timeoutMills)
                .setSoTimeout(timeoutMills)
                .setSoKeepAlive(true)
                .build();
        // Creating the reactor can throw IOReactorException, which getObject passes on.
        DefaultConnectingIOReactor ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
        // Pool Connection Management
        PoolingNHttpClientConnectionManager connectionManager = new PoolingNHttpClientConnectionManager(ioReactor);
        // Caps pooled connections per host route; the pool-wide total stays at the manager's
        // default.
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        // Request Config
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(timeoutMills)
                .setConnectTimeout(timeoutMills)
                .setSocketTimeout(timeoutMills)
                .setContentCompressionEnabled(true)
                .build();

        // 设置自定义的httpClient线程名
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("AsyncHttpClientProxy-%d").build();

        // The client is not started here; AsyncHttpClientProxy starts it on its first request.
        this.httpAsyncClient = HttpAsyncClients.custom()
                .setThreadFactory(threadFactory)
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .build();

        AsyncHttpClientProxy asyncHttpClientProxy = new AsyncHttpClientProxy(httpAsyncClient, maxConcurrencyCount);
        // Registered here, so every proxy from this factory runs this interceptor on each
        // response.
        asyncHttpClientProxy.addResponseInterceptor(new GZIPHttpResponseInterceptor());
        return asyncHttpClientProxy;
    }

    @Override
    public Class<?> getObjectType()
    {
        return AsyncHttpClientProxy.class;
    }

    @Override
    public boolean isSingleton()
    {
        // Spring caches the single proxy, so getObject normally runs once per container.
        return true;
    }

    @Override
    public void destroy() throws Exception
    {
        // The client is null when getObject was never called, so there is nothing to close.
        if (Objects.nonNull(httpAsyncClient)) {
            httpAsyncClient.close();
        }
    }
}
