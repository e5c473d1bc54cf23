/*
 * Runs each request on a shared async Apache client but blocks on the returned future, so callers
 * see a synchronous call. A semaphore limits how many requests are in flight across threads at
 * once. Response interceptors run on each response in the order they were added. The result
 * carries the status code, plus the body only for 200 responses; I/O and protocol failures become
 * a 500 result holding the exception message instead of a thrown exception.
 */
package org.melrevia.common.httpclient;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.melrevia.common.util.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 异步HTTP请求客户端
 *
 */
public class AsyncHttpClientProxy extends AbstractHttpClientProxy
{

    private static final Logger logger = LoggerFactory.getLogger(AsyncHttpClientProxy.class);

    private CloseableHttpAsyncClient httpAsyncClient;

    /**
     * Holds maxConcurrencyCount permits; callers past that limit wait in request until another
     * request finishes.
     */
    private Semaphore concurrencyLock;

    /**
     * Filled during setup, as the factory does with one interceptor, and iterated on every
     * request.
     */
    private List<HttpResponseInterceptor> httpResponseInterceptors;

    public AsyncHttpClientProxy(CloseableHttpAsyncClient httpAsyncClient, int maxConcurrencyCount)
    {
        this.httpAsyncClient = httpAsyncClient;
        this.concurrencyLock = new Semaphore(maxConcurrencyCount);
        this.httpResponseInterceptors = Lists.newArrayList();
    }

    public void addResponseInterceptor(HttpResponseInterceptor httpResponseInterceptor)
    {
        this.httpResponseInterceptors.add(httpResponseInterceptor);
    }

    @Override
    protected HttpResult request(HttpRequestBase httpRequestBase, Map<String, String> requestHeader)
    {
        Preconditions.checkNotNull(httpRequestBase, "HttpRequestBase must be not null");
        String method = httpRequestBase.getRequestLine().getMethod();
        logger.info("Send {} request url: {}", method, httpRequestBase.getRequestLine().getUri());

        if (!CollectionUtils.isEmpty(requestHeader)) {
            // setHeader replaces any header of the same name already on the request.
            requestHeader.forEach((name, value) -> httpRequestBase.setHeader(name, value));
            logger.info("Send {} request header: {}", method, JsonUtils.getJson(requestHeader));
        }

        HttpResult httpResult = new HttpResult();
        // A fresh context per call is shared by execute and the interceptors, so they see only
        // this exchange.
        HttpContext httpContext = HttpClientContext.create();

        if (!httpAsyncClient.isRunning()) {
            // The client is started lazily by the first request that finds it stopped.
            httpAsyncClient.start();
        }
        try {
            // Waits while ignoring interrupts; the finally block returns the permit whether the
            // call succeeds or throws.
            this.concurrencyLock.acquireUninterruptibly();
            Future<HttpResponse> httpResponseFuture = this.httpAsyncClient.execute(httpRequestBase, httpContext, null);
            // get has no timeout of its own, so the wait relies on the client's connect and socket
            // timeouts.
            HttpResponse httpResponse = httpResponseFuture.get();
            // process http response header
            for (HttpResponseInterceptor httpResponseInterceptor : this.httpResponseInterceptors) {
                httpResponseInterceptor.process(httpResponse, httpContext);
            }
            HttpEntity responseEntity = httpResponse.getEntity();
            // A non-200 response, or one without an entity, leaves the body unset and fills in
            // only the status.
            if (Objects.nonNull(responseEntity) && HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                httpResult.setBody(IOUtils.toString(responseEntity.getContent(), StandardCharsets.UTF_8));
            }
            httpResult.setStatus(httpResponse.getStatusLine().getStatusCode());
            // Consuming the entity frees the connection for reuse; a null entity is accepted.
            EntityUtils.consume(responseEntity);
        } catch (InterruptedException | ExecutionException | IOException | HttpException e) {
            httpResult.setStatus(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            httpResult.setBody(e.getMessage());
            logger.error("Send request [" + httpRequestBase.getRequestLine().getUri() + "] failed", e);
        } finally {
            this.concurrencyLock.release();
            httpRequestBase.releaseConnection();
        }
        return httpResult;
    }

}
