/*
 * Binds settings under melrevia.autoconfig.redis into a tree: top-level database, password and
 * timeout, plus the cluster and jedis.pool groups. The nested objects are final and created up
 * front, so Spring Boot binds into them through their getters and they are never null. For
 * example, melrevia.autoconfig.redis.jedis.pool.max-idle=16 makes
 * getJedis().getPool().getMaxIdle() return 16.
 */
package org.melrevia.starter.redis;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RedisCache 配置项
 */
@ConfigurationProperties(prefix = "melrevia.autoconfig.redis")
public class RedisProperties {

    /**
     * Defaults to 0.
     */
    private int database;

    private String password;

    /** 连接与读取超时(ms) */
    private int timeout = 2000;

    /**
     * Has no setter; cluster.* keys bind into this instance.
     */
    private final Cluster cluster = new Cluster();

    /**
     * Has no setter; jedis.pool.* keys bind into this instance.
     */
    private final Jedis jedis = new Jedis();

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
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

    public Cluster getCluster() {
        return cluster;
    }

    public Jedis getJedis() {
        return jedis;
    }

    /**
     * Settings for cluster mode: its nodes and the redirect limit.
     */
    public static class Cluster {

        /** 集群节点, host:port */
        private List<String> nodes;

        /**
         * Defaults to 5 redirects.
         */
        private int maxRedirects = 5;

        /**
         * Null when no nodes are configured, unlike the other settings, which all have defaults.
         */
        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

        public int getMaxRedirects() {
            return maxRedirects;
        }

        public void setMaxRedirects(int maxRedirects) {
            this.maxRedirects = maxRedirects;
        }
    }

    /**
     * Only wraps the pool group, so pool keys sit under jedis.pool.
     */
    public static class Jedis {

        private final Pool pool = new Pool();

        public Pool getPool() {
            return pool;
        }
    }

    /**
     * Connection pool limits. maxIdle and maxActive default to 8 and minIdle to 0, so an empty
     * configuration allows up to 8 connections and keeps none idle on purpose.
     */
    public static class Pool {

        private int maxIdle = 8;

        private int minIdle;

        private int maxActive = 8;

        /** 获取连接的最长等待(ms), -1 表示一直等待 */
        private long maxWait = -1;

        public int getMaxIdle() {
            return maxIdle;
        }

        public void setMaxIdle(int maxIdle) {
            this.maxIdle = maxIdle;
        }

        public int getMinIdle() {
            return minIdle;
        }

        public void setMinIdle(int minIdle) {
            this.minIdle = minIdle;
        }

        public int getMaxActive() {
            return maxActive;
        }

        public void setMaxActive(int maxActive) {
            this.maxActive = maxActive;
        }

        public long getMaxWait() {
            return maxWait;
        }

        public void setMaxWait(long maxWait) {
            this.maxWait = maxWait;
        }
    }
}
