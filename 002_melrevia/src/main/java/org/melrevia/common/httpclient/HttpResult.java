/*
 * Mutable holder for an HTTP response's status code and body text; until set, these are 0 and
 * null.
 */
package org.melrevia.common.httpclient;

/**
 * HTTP请求结果：响应状态码与响应内容
 */
public class HttpResult {

    private int status;

    private String body;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
