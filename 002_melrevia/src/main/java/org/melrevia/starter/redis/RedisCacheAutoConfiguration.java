/*
 * Wires a Redis cache for a Redis Cluster when the redis property is enabled. The commands factory
 * is built from a Jedis pool config and a cluster config, both mapped from RedisProperties. The
 * cache combines that factory with a Serializer, FST by default. A user bean of the same type can
 * replace either the factory or the serializer, and redisCache then uses the replacement.
 */
package org.melrevia.starter.redis;

import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.melrevia.data.cache.ClusterConfig;
import org.melrevia.data.cache.redis.RedisCache;
import org.melrevia.data.cache.redis.RedisClusterCommandsFactoryBean;
import org.melrevia.data.cache.redis.RedisCommandsFactoryBean;
import org.melrevia.data.serialization.FSTSerializer;
import org.melrevia.data.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

/**
 * RedisCache 配置
 */
@Configuration
@EnableConfigurationProperties(RedisProperties.class)
@ConditionalOnProperty(prefix = "melrevia.autoconfig.redis", value = {"enabled"}, havingValue = "true")
public class RedisCacheAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(RedisCacheAutoConfiguration.class);

    private RedisProperties redisProperties;

    public RedisCacheAutoConfiguration(RedisProperties redisProperties) {
        this.redisProperties = redisProperties;
    }

    /**
     * {@link org.melrevia.data.cache.redis.RedisClusterCommandsFactoryBean}
     *
     * @return RedisCommandsFactoryBean
     */
    @Bean
    @ConditionalOnMissingBean
    public RedisCommandsFactoryBean redisCommandsFactoryBean() {
        // Always builds the cluster variant; the two helpers are plain method calls, not beans, so
        // they read RedisProperties each time they run.
        return new RedisClusterCommandsFactoryBean(jedisPoolConfig(), clusterConfig());
    }

    /**
     * {@link org.melrevia.data.cache.redis.RedisCache}
     *
     * @param redisCommandsFactoryBean {@link org.melrevia.data.cache.redis.RedisCommandsFactoryBean}
     * @param melreviaSerializer       {@link org.melrevia.data.serialization.Serializer}
     * @return RedisCache
     */
    @Bean
    public RedisCache redisCache(RedisCommandsFactoryBean redisCommandsFactoryBean, Serializer melreviaSerializer) {
        logger.info("Melrevia 自动配置 Redis 创建 [RedisCache] 完成");
        // The serializer parameter resolves to the melreviaSerializer bean or to a user Serializer
        // that replaced it.
        return new RedisCache(redisCommandsFactoryBean, melreviaSerializer);
    }

    /**
     * 默认使用 {@link org.melrevia.data.serialization.FSTSerializer}
     *
     * @return Serializer
     */
    @Bean
    @ConditionalOnMissingBean
    public Serializer melreviaSerializer() {
        return new FSTSerializer();
    }

    private ClusterConfig clusterConfig() {
        // At least one node is required; an empty or null node list throws
        // IllegalArgumentException before anything is built.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(redisProperties.getCluster().getNodes()));
        ClusterConfig clusterConfig = new ClusterConfig();
        clusterConfig.setDatabase(redisProperties.getDatabase());
        clusterConfig.setMaxRedirections(redisProperties.getCluster().getMaxRedirects());
        clusterConfig.setPassword(redisProperties.getPassword());
        clusterConfig.setTimeout(redisProperties.getTimeout());
        // set node list
        Set<HostAndPort> jedisClusterNode = redisProperties.getCluster().getNodes().stream().map(node -> {
            // Each node is host:port, e.g. redis-a:7000 gives host redis-a and port 7000. An entry
            // without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
            // NumberFormatException.
            String[] args = node.split(":");
            return new HostAndPort(args[0], Integer.valueOf(args[1]));
        }).collect(Collectors.toSet());
        clusterConfig.setJedisClusterNode(jedisClusterNode);
        return clusterConfig;
    }

    private JedisPoolConfig jedisPoolConfig() {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(redisProperties.getJedis().getPool().getMaxIdle());
        jedisPoolConfig.setMinIdle(redisProperties.getJedis().getPool().getMinIdle());
        // The maxActive property maps to Jedis maxTotal, the cap on pooled connections, and
        // maxWait becomes the borrow wait in milliseconds.
        jedisPoolConfig.setMaxTotal(redisProperties.getJedis().getPool().getMaxActive());
        jedisPoolConfig.setMaxWaitMillis(redisProperties.getJedis().getPool().getMaxWait());
        return jedisPoolConfig;
    }
}
