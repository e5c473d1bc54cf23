package org.melrevia.data.cache.redis;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

import org.melrevia.data.cache.ClusterConfig;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

/**
 * RedisCommands on one JedisCluster: each command runs the JedisCluster method of the same name and
 * parameter types. close() leaves the shared cluster open. watch, multi, unwatch and pipelined,
 * which a cluster cannot run, throw UnsupportedOperationException. The factory's own close, which
 * Spring calls on a @Bean when its context closes, closes the cluster and its pools.
 */
public class RedisClusterCommandsFactoryBean implements RedisCommandsFactoryBean {

    private static final Set<String> UNSUPPORTED_COMMANDS = ImmutableSet.of("watch", "multi", "unwatch", "pipelined");

    private final JedisCluster jedisCluster;

    private final RedisCommands redisCommands;

    public RedisClusterCommandsFactoryBean(JedisPoolConfig jedisPoolConfig, ClusterConfig clusterConfig) {
        this.jedisCluster = new JedisCluster(clusterConfig.getJedisClusterNode(), clusterConfig.getTimeout(),
                clusterConfig.getTimeout(), clusterConfig.getMaxRedirections(), clusterConfig.getPassword(), jedisPoolConfig);
        this.redisCommands = (RedisCommands) Proxy.newProxyInstance(RedisCommands.class.getClassLoader(),
                new Class<?>[] {RedisCommands.class}, (proxy, method, args) -> invoke(method, args));
    }

    @Override
    public RedisCommands getRedisCommands() {
        return redisCommands;
    }

    public void close() throws IOException {
        jedisCluster.close();
    }

    private Object invoke(Method method, Object[] args) throws Throwable {
        if ("close".equals(method.getName())) {
            return null;
        }
        if (UNSUPPORTED_COMMANDS.contains(method.getName())) {
            throw new UnsupportedOperationException("Redis cluster does not support [" + method.getName() + "]");
        }
        try {
            return JedisCluster.class.getMethod(method.getName(), method.getParameterTypes()).invoke(jedisCluster, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
