/*
 * Settings bound from the ka4j.resttemplate prefix for the OkHttp-backed RestTemplate. All three
 * have defaults, so an empty configuration gives 10-second timeouts and a pool of up to 5 idle
 * connections, each kept for 300 seconds.
 */
package org.melrevia.starter.resttemplate;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RestTemplate (OkHttp) 配置项
 */
@ConfigurationProperties(prefix = "ka4j.resttemplate")
public class RestTemplateProperties {

    /** 连接、读、写超时(秒) */
    private long timeout = 10;

    /** 连接池最大空闲连接数 */
    private int maxIdleConnections = 5;

    /** 空闲连接保持时间(秒) */
    private long keepAliveDuration = 300;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }

    public void setMaxIdleConnections(int maxIdleConnections) {
        this.maxIdleConnections = maxIdleConnections;
    }

    public long getKeepAliveDuration() {
        // In seconds, so the default 300 is five minutes.
        return keepAliveDuration;
    }

    public void setKeepAliveDuration(long keepAliveDuration) {
        this.keepAliveDuration = keepAliveDuration;
    }
}
