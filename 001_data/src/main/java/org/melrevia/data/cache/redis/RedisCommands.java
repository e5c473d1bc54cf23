/*
 * Declares a binary-safe set of Redis commands in which keys and values are raw byte arrays,
 * covering strings, expiry, hashes, lists, sets and sorted sets, and reusing the Jedis client's
 * types for transactions, pipelines and scored results. Because it extends Closeable, a caller
 * that obtains an instance is expected to close it after use, typically with try-with-resources.
 * Transactions follow the Redis order: watch, then multi, then exec on the returned Transaction.
 * Calling unwatch drops the watches without running a transaction.
 */
package org.melrevia.data.cache.redis;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.sortedset.ZAddParams;
import redis.clients.jedis.params.sortedset.ZIncrByParams;

public interface RedisCommands extends Closeable {

    String set(byte[] key, byte[] value);

    Long expire(byte[] key, int seconds);

    Long pexpire(byte[] key, long milliseconds);

    Long expireAt(byte[] key, long unixTime);

    Long pexpireAt(byte[] key, long millisecondsTimestamp);

    byte[] get(byte[] key);

    byte[] getSet(byte[] key, byte[] value);

    /**
     * Per Redis semantics, returns 1 when the key was newly set and 0 when it already existed,
     * leaving the old value untouched.
     */
    Long setnx(byte[] key, byte[] value);

    String setex(byte[] key, int seconds, byte[] value);

    Long ttl(byte[] key);

    Long pttl(byte[] key);

    /**
     * If any watched key changes before exec, the later multi/exec fails, so watch must be called
     * before multi.
     */
    String watch(byte[]... key);

    Transaction multi();

    String unwatch();

    /**
     * INCR commands
     */
    Long incrBy(byte[] key, long increment);

    Long decrBy(byte[] key, long decrement);

    Boolean exists(byte[] key);

    Long exists(byte[]... keys);

    Long del(byte[] key);

    String rename(byte[] oldKey, byte[] newKey);

    Long persist(byte[] key);

    Long hset(byte[] key, byte[] field, byte[] value);

    byte[] hget(byte[] key, byte[] field);

    /**
     * Java arrays compare by identity, so looking up this map or the byte-array sets below with a
     * freshly built byte[] never matches; compare contents with Arrays.equals instead.
     */
    Map<byte[], byte[]> hgetAll(byte[] key);

    String hmset(byte[] key, Map<byte[], byte[]> hash);

    List<byte[]> hmget(byte[] key, byte[]... fields);

    Long hlen(byte[] key);

    Long hdel(byte[] key, byte[]... fields);

    Boolean hexists(byte[] key, byte[] field);

    Long llen(byte[] key);

    byte[] lpop(byte[] key);

    Long lpush(byte[] key, byte[]... values);

    Long lpushx(byte[] key, byte[]... values);

    byte[] rpop(byte[] key);

    byte[] rpoplpush(byte[] sourceKey, byte[] destinationKey);

    Long rpush(byte[] key, byte[]... values);

    Long rpushx(byte[] key, byte[]... values);

    /**
     * Redis Sets
     */
    Long sadd(byte[] key, byte[]... members);

    Long scard(byte[] key);

    Boolean sismember(byte[] key, byte[] member);

    Long smove(byte[] sourceKey, byte[] destinationKey, byte[] member);

    Set<byte[]> spop(byte[] key, long count);

    List<byte[]> srandmember(byte[] key, int count);

    Long srem(byte[] key, byte[]... members);

    /**
     * Sorted Set
     */
    Long zadd(byte[] key, double score, byte[] member);

    Long zadd(byte[] key, double score, byte[] member, ZAddParams params);

    Long zcard(byte[] key);

    Long zcount(byte[] key, double min, double max);

    Double zincrby(byte[] key, double increment, byte[] member);

    Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params);

    Set<byte[]> zrange(byte[] key, long start, long stop);

    Set<Tuple> zrangeWithScores(byte[] key, long start, long stop);

    Set<byte[]> zrevrange(byte[] key, long start, long stop);

    Set<Tuple> zrevrangeWithScores(byte[] key, long start, long stop);

    Long zrem(byte[] key, byte[]... members);

    Double zscore(byte[] key, byte[] member);

    Long zrank(byte[] key, byte[] member);

    Long zrevrank(byte[] key, byte[] member);

    Long zremrangeByRank(byte[] key, long start, long stop);

    Long zremrangeByScore(byte[] key, double min, double max);

    Pipeline pipelined();

    /**
     * Unlike the other methods, keys and arguments are passed as strings, and the reply type
     * depends on what the script returns.
     */
    Object eval(String script, List<String> keys, List<String> args);

}
