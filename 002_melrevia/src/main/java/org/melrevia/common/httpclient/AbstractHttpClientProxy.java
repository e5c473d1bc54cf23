/*
 * Turns GET, PUT, DELETE and POST calls into Apache HttpClient request objects and hands each one
 * to the abstract request method. A subclass implements that method to run the request and build
 * the HttpResult. Form-map POSTs become a URL-encoded UTF-8 body and string POSTs a UTF-8 text
 * body, while GET, PUT and DELETE append their parameters to the URL as a query string. Every
 * public POST ends in the private post overload, which checks the URL and entity before building
 * the HttpPost.
 */
package org.melrevia.common.httpclient;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.melrevia.common.util.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public abstract class AbstractHttpClientProxy
{

    private static final Logger logger = LoggerFactory.getLogger(AbstractHttpClientProxy.class);

    /**
     * 发送Post请求
     * @param requestUrl 请求的路径
     * @return 请求输出结果
     */
    public HttpResult post(String requestUrl, Map<String, String> requestParam)
    {
        // Passes an empty header map, so the subclass receives no headers to set.
        return post(requestUrl, requestParam, Maps.newHashMap());
    }

    /**
     * 发送Post请求
     * @param requestUrl 请求的路径
     * @return 请求输出结果
     */
    public HttpResult post(String requestUrl, Map<String, String> requestParam,
                                       Map<String, String> requestHeader)
    {
        Preconditions.checkNotNull(requestParam, "Request parameter must be not null");
        List<NameValuePair> nameValuePairs = Lists.newArrayList();
        // Each map entry becomes one form field, and an empty map gives an empty form body.
        requestParam.forEach((name, value) -> nameValuePairs.add(new BasicNameValuePair(name, value)));
        // Every form field and value is written to the info log as JSON.
        logger.info("Send POST request body: {}", JsonUtils.getJson(nameValuePairs));
        HttpEntity requestEntity = new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8);
        return post(requestUrl, requestHeader, requestEntity);
    }

    /**
     * 发送Post请求
     * @param requestUrl
     * @param requestBody
     * @return HttpResult
     */
    public HttpResult post(String requestUrl, String requestBody)
    {
        return post(requestUrl, requestBody, Maps.newHashMap());
    }

    /**
     * 发送Post请求
     * @param requestUrl
     * @param requestBody
     * @return HttpResult
     */
    public HttpResult post(String requestUrl, String requestBody, Map<String, String> requestHeader)
    {
        // A null body throws NullPointerException with this message, while an empty string is sent
        // as an empty body.
        Preconditions.checkNotNull(requestBody, "Request body must be not null");
        logger.info("Send POST request body: {}", requestBody);
        // StringEntity with a charset labels the body text/plain in UTF-8, whatever format
        // requestBody holds.
        HttpEntity requestEntity = new StringEntity(requestBody, StandardCharsets.UTF_8);
        return post(requestUrl, requestHeader, requestEntity);
    }

    /**
     * 发送Get请求
     * @param requestUrl
     * @return HttpResult
     */
    public HttpResult get(String requestUrl, Map<String, String> requestParam, Map<String, String> requestHeader)
    {
        HttpGet httpGet = new HttpGet(getFullRequestUrl(requestUrl, requestParam));
        return request(httpGet, requestHeader);
    }

    /**
     * 发送Put请求
     * @param requestUrl
     * @return HttpResult
     */
    public HttpResult put(String requestUrl, Map<String, String> requestParam, Map<String, String> requestHeader)
    {
        // PUT sends its parameters in the query string and carries no body.
        HttpPut httpPut = new HttpPut(getFullRequestUrl(requestUrl, requestParam));
        return request(httpPut, requestHeader);
    }

    /**
     * 发送Delete请求
     * @param requestUrl
     * @return HttpResult
     */
    public HttpResult delete(String requestUrl, Map<String, String> requestParam, Map<String, String> requestHeader)
    {
        HttpDelete httpDelete = new HttpDelete(getFullRequestUrl(requestUrl, requestParam));
        return request(httpDelete, requestHeader);
    }

    /**
     * requestHeader may be null or empty; it is passed on untouched to request.
     */
    private HttpResult post(String requestUrl, Map<String, String> requestHeader,
                                        HttpEntity requestEntity)
    {
        Preconditions.checkNotNull(requestUrl, "Request url must be not null");
        Preconditions.checkNotNull(requestEntity, "HttpEntity must be not null");

        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.setEntity(requestEntity);
        return request(httpPost, requestHeader);
    }

    /**
     * AsyncHttpClientProxy implements this: it applies the headers, executes the request and
     * returns its status and body.
     */
    protected abstract HttpResult request(HttpRequestBase httpRequestBase, Map<String, String> requestHeader);

    private String getFullRequestUrl(String requestUrl, Map<String, String> requestParam)
    {
        Preconditions.checkNotNull(requestUrl, "Request url must be not null");

        // Spring's isEmpty is true for null as well as for an empty map.
        if (CollectionUtils.isEmpty(requestParam)) {
            return requestUrl;
        } else {
            List<NameValuePair> nameValuePairs = Lists.newArrayList();
            requestParam.forEach((name, value) -> nameValuePairs.add(new BasicNameValuePair(name, value)));
            try {
                URIBuilder uriBuilder = new URIBuilder().setCharset(StandardCharsets.UTF_8);
                URI requestUri = uriBuilder.addParameters(nameValuePairs).build();
                // A url that already has a query string gets the parameters after an '&'.
                return StringUtils.join(new String[]{requestUrl, requestUrl.contains("?") ? "&" : "?", requestUri.getRawQuery()});
            } catch (URISyntaxException e) {
                // Wraps URISyntaxException unchecked so callers need not catch it.
                throw new RuntimeException(e);
            }
        }
    }

}
