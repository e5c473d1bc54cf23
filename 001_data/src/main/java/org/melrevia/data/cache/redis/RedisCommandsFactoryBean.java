package org.melrevia.data.cache.redis;

/**
 * Hands out the {@link RedisCommands} that RedisCache runs each command on.
 */
public interface RedisCommandsFactoryBean {

    RedisCommands getRedisCommands();
}
