/*
 * Plain settings bean for a Jedis cluster connection. RedisClusterCommandsFactoryBean reads the
 * node set, timeout, maxRedirections and password from it when it builds its JedisCluster, passing
 * timeout as both the connect and the read timeout.
 */
package org.melrevia.data.cache;

import java.util.Set;

import redis.clients.jedis.HostAndPort;

/**
 * Redis cluster 连接配置
 */
public class ClusterConfig {

    private int database;

    /** 最大重定向次数 */
    private int maxRedirections;

    /**
     * Null until set, and passed to JedisCluster as it stands.
     */
    private String password;

    /** 连接与读取超时(ms) */
    private int timeout;

    /** 集群节点 */
    private Set<HostAndPort> jedisClusterNode;

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public int getMaxRedirections() {
        return maxRedirections;
    }

    public void setMaxRedirections(int maxRedirections) {
        this.maxRedirections = maxRedirections;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Set<HostAndPort> getJedisClusterNode() {
        // Returns the set itself, not a copy, so changes made through it reach this bean.
        return jedisClusterNode;
    }

    public void setJedisClusterNode(Set<HostAndPort> jedisClusterNode) {
        this.jedisClusterNode = jedisClusterNode;
    }
}
