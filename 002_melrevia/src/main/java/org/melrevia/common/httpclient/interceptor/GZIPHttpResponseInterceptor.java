/*
 * Response interceptor that swaps an entity whose Content-Encoding lists gzip for a decompressing
 * wrapper, so later readers get plain content.
 */
package org.melrevia.common.httpclient.interceptor;

import java.io.IOException;
import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient gzip压缩处理拦截器
 *
 */
public final class GZIPHttpResponseInterceptor implements HttpResponseInterceptor {

    private static final String GZIP = "gzip";

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        HttpEntity responseEntity = response.getEntity();
        if (Objects.nonNull(responseEntity)) {
            Header contentHeader = responseEntity.getContentEncoding();
            if (Objects.nonNull(contentHeader)) {
                HeaderElement[] headerElements = contentHeader.getElements();
                // Matching is case-insensitive on each element of the header; "deflate, GZIP", for
                // example, matches on the second element. The first match wraps the entity once
                // and returns. A response with no entity or no encoding header passes unchanged.
                for (HeaderElement headerElement : headerElements) {
                    if (GZIP.equalsIgnoreCase(headerElement.getName())) {
                        response.setEntity(new GzipDecompressingEntity(responseEntity));
                        return;
                    }
                }
            }
        }
    }
}
