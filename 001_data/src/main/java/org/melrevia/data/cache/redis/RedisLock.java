package org.melrevia.data.cache.redis;

/**
 * 分布式锁
 */
public interface RedisLock {

    /**
     * One attempt, with no waiting.
     */
    boolean acquireLock();

    /**
     * Retries until timeoutMillis has passed.
     */
    boolean acquireLock(long timeoutMillis);

    /**
     * Releases the lock only while this holder still owns it.
     */
    boolean releaseLock();
}
