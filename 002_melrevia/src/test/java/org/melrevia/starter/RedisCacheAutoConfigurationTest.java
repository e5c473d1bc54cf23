/*
 * Runs RedisCacheAutoConfiguration against a cluster reached through one seed node. It drives the
 * RedisCache bean through values, counters, expiry, hashes, lists, sets, sorted sets, a Lua script
 * and the lock. withCache starts a fresh context per test and hands its cache to the test body.
 * Keys carry a random UUID so runs don't collide, and the tests delete or empty the keys they
 * create.
 */
package org.melrevia.starter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.melrevia.data.cache.redis.RedisCache;
import org.melrevia.data.cache.redis.RedisCommands;
import org.melrevia.data.cache.redis.RedisLock;
import org.melrevia.data.cache.redis.RedisTuple;
import org.melrevia.starter.redis.RedisCacheAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import redis.clients.jedis.params.sortedset.ZIncrByParams;

/**
 * Redis auto-configuration and RedisCache against the Redis cluster that services.sh starts. Keys
 * of one test share a hash tag, so that multi-key commands find them in one slot.
 */
class RedisCacheAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisCacheAutoConfiguration.class))
            .withPropertyValues("melrevia.autoconfig.redis.enabled=true",
                    "melrevia.autoconfig.redis.cluster.nodes=127.0.0.1:7000");

    private void withCache(Consumer<RedisCache> test) {
        runner.run(context -> test.accept(context.getBean(RedisCache.class)));
    }

    private static String key(String tag, String name) {
        // The cluster hashes only the part in braces, so every key built with one tag lands in the
        // same slot.
        return "{" + tag + "}" + name;
    }

    /**
     * Serializable, and the cache gives it back with the same field values, so plain objects
     * survive the round trip.
     */
    static class Point implements Serializable {
        final int x;
        final String label;

        Point(int x, String label) {
            this.x = x;
            this.label = label;
        }
    }

    @Test
    void valuesKeysAndCounters() {
        withCache(cache -> {
            String tag = UUID.randomUUID().toString();
            String a = key(tag, "a"), b = key(tag, "b"), n = key(tag, "n");

            assertThat(cache.set(a, new Point(3, "p"))).isTrue();
            Point point = (Point) cache.get(a);
            assertThat(point.x).isEqualTo(3);
            assertThat(point.label).isEqualTo("p");
            assertThat(cache.get(a, Point.class)).isPresent();
            // set leaves no expiry, which ttl reports as -1.
            assertThat(cache.ttl(a)).isEqualTo(-1L);
            assertThat(cache.setnx(a, "other")).isFalse();

            // The expiry here is in seconds, as the ttl range of 1 to 100 shows.
            assertThat(cache.setString(b, "text", 100)).isTrue();
            assertThat(cache.getString(b)).isEqualTo("text");
            assertThat(cache.ttl(b)).isBetween(1L, 100L);
            // persist drops the expiry, and pexpire then sets a new one in milliseconds.
            assertThat(cache.persist(b)).isTrue();
            assertThat(cache.pexpire(b, 100_000L)).isTrue();
            assertThat(cache.pttl(b)).isBetween(1L, 100_000L);

            assertThat(cache.exists(a, b)).isTrue();
            // After the rename, b no longer exists and its value sits under n.
            assertThat(cache.rename(b, n)).isTrue();
            assertThat(cache.exists(b)).isFalse();
            assertThat(cache.del(n)).isTrue();

            // n was just deleted, so the counter starts at 0: 0 + 5 = 5, then 5 - 2 = 3.
            assertThat(cache.incrBy(n, 5)).isEqualTo(5L);
            assertThat(cache.decrBy(n, 2)).isEqualTo(3L);
            // getSet returns the old Point while storing the string in its place.
            assertThat(cache.getSet(a, "q")).isInstanceOf(Point.class);
            assertThat(cache.get(a)).isEqualTo("q");
            cache.del(a);
            cache.del(n);

            // a missing value: the Optional forms come back empty
            assertThat(cache.get(a, Point.class)).isEmpty();
            assertThatThrownBy(() -> cache.ttl(" ")).isInstanceOf(IllegalArgumentException.class);
        });
    }

    @Test
    void hashesListsSetsAndSortedSets() {
        withCache(cache -> {
            String tag = UUID.randomUUID().toString();
            String h = key(tag, "h"), l = key(tag, "l"), l2 = key(tag, "l2"), s = key(tag, "s"), z = key(tag, "z");

            assertThat(cache.hmset(h, ImmutableMap.of("f1", 1, "f2", "two"))).isTrue();
            assertThat(cache.hset(h, "f3", 3L)).isEqualTo(1L);
            assertThat(cache.hget(h, "f2")).isEqualTo("two");
            // Field values keep their own types, Integer 1 and Long 3, and after hset there are
            // three fields.
            assertThat(cache.hgetAll(h)).containsEntry("f1", 1).containsEntry("f3", 3L).hasSize(3);
            assertThat(cache.hmget(h, "f1", "f2")).containsExactly(1, "two");
            // Removing f1 leaves f2 and f3, hence a length of 2.
            assertThat(cache.hdel(h, "f1")).isEqualTo(1L);
            assertThat(cache.hexists(h, "f1")).isFalse();
            assertThat(cache.hlen(h)).isEqualTo(2L);

            // rpush gives [b, c] and lpush gives [a, b, c]. lpushx on the missing l2 does nothing,
            // and lpop takes a. rpoplpush moves c from the tail of l to the head of l2, rpop
            // empties l2, and l is left with [b].
            assertThat(cache.rpush(l, "b", "c")).isEqualTo(2L);
            assertThat(cache.lpush(l, "a")).isEqualTo(3L);
            assertThat(cache.lpushx(l2, "none")).isZero();
            assertThat(cache.lpop(l)).isEqualTo("a");
            assertThat(cache.rpoplpush(l, l2)).isEqualTo("c");
            assertThat(cache.rpop(l2, String.class)).contains("c");
            assertThat(cache.llen(l)).isEqualTo(1L);

            assertThat(cache.sadd(s, "m1", "m2", "m3")).isEqualTo(3L);
            assertThat(cache.sismember(s, "m2")).isTrue();
            assertThat(cache.srem(s, "m2")).isEqualTo(1L);
            assertThat(cache.scard(s)).isEqualTo(2L);
            // A count above the set size gives each member once.
            assertThat(cache.srandmember(s, 5)).containsExactlyInAnyOrder("m1", "m3");
            assertThat(cache.spop(s, 2)).containsExactlyInAnyOrder("m1", "m3");

            cache.zadd(z, 1.0, "one");
            cache.zadd(z, 2.0, "two");
            cache.zadd(z, 11.0, "eleven");
            cache.zadd(z, 4.0, "four");
            // one goes from 1.0 to 3.5, so the score order becomes two 2.0, one 3.5, four 4.0,
            // eleven 11.0.
            assertThat(cache.zincrby(z, 2.5, "one")).isEqualTo(3.5);
            assertThat(cache.zrank(z, "two")).isZero();
            assertThat(cache.zrevrank(z, "two")).isEqualTo(3L);
            assertThat(cache.zscore(z, "one")).isEqualTo(3.5);
            // The score range 0 to 3 holds only two; one, at 3.5, falls outside.
            assertThat(cache.zcount(z, 0, 3)).isEqualTo(1L);
            assertThat(cache.zrange(z, 0, -1, String.class)).containsExactly("two", "one", "four", "eleven");
            assertThat(cache.zrevrange(z, 0, -1)).containsExactly("eleven", "four", "one", "two");
            assertThat(cache.zrevrangeWithScores(z, 0, -1, String.class).stream()
                    .map(RedisTuple::getScore).collect(Collectors.toList())).containsExactly(11.0, 4.0, 3.5, 2.0);
            assertThat(cache.zrem(z, "one", "two", "four", "eleven")).isEqualTo(4L);
            assertThat(cache.zcard(z)).isZero();
            // With every member gone, score and rank lookups return null. zincrby with XX, which
            // only updates existing members, returns null too.
            assertThat(cache.zscore(z, "one")).isNull();
            assertThat(cache.zrank(z, "one")).isNull();
            assertThat(cache.zrevrank(z, "one")).isNull();
            assertThat(cache.zincrby(z, 1.0, "one", ZIncrByParams.zIncrByParams().xx())).isNull();

            // h has two fields left, and 2 + 40 gives 42, which comes back as a Long.
            assertThat(cache.eval("return redis.call('hlen', KEYS[1]) + tonumber(ARGV[1])",
                    Lists.newArrayList(h), Lists.newArrayList("40"))).isEqualTo(42L);
            cache.del(h);
            cache.del(l);
        });
    }

    @Test
    void lockIsHeldByOneOwnerUntilItsOwnerReleasesIt() {
        withCache(cache -> {
            String lockKey = "lock:" + UUID.randomUUID();
            // Two handles on one key with a lease of 10,000; the pttl range shows the unit is
            // milliseconds.
            RedisLock owner = cache.getLock(lockKey, 10_000L);
            RedisLock rival = cache.getLock(lockKey, 10_000L);

            assertThat(owner.acquireLock()).isTrue();
            assertThat(cache.pttl(lockKey)).isBetween(1L, 10_000L);
            // While the owner holds the key, the rival can neither take it nor release it.
            assertThat(rival.acquireLock(120L)).isFalse();
            assertThat(rival.releaseLock()).isFalse();
            assertThat(owner.releaseLock()).isTrue();
            // Once the owner has released it, the rival gets the lock.
            assertThat(rival.acquireLock(120L)).isTrue();
            assertThat(rival.releaseLock()).isTrue();

            // a key left without expiry gets one, so that the lock lapses
            cache.setString(lockKey, "stale");
            // The key already exists, so acquiring fails.
            assertThat(owner.acquireLock()).isFalse();
            assertThat(cache.pttl(lockKey)).isBetween(1L, 10_000L);
            cache.del(lockKey);
        });
    }

    @Test
    void clusterCommandsRejectTransactionsAndCloseLeavesTheClusterOpen() {
        withCache(cache -> {
            RedisCommands commands = cache.getRedisCommands();
            // Transactions and pipelines aren't available on these cluster commands.
            assertThatThrownBy(commands::multi).isInstanceOf(UnsupportedOperationException.class);
            assertThatThrownBy(commands::pipelined).isInstanceOf(UnsupportedOperationException.class);
            // Closing one RedisCommands from the cache must not shut the cluster, which the calls
            // after the block prove by still working.
            try (RedisCommands closing = cache.getRedisCommands()) {
                closing.exists("x".getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            assertThat(cache.getRedisCommands().exists("x".getBytes())).isFalse();
            assertThat(cache.exists("{t}a", "{t}b")).isFalse();
            // Missing keys give false and null, not errors.
            assertThat(cache.getString("missing:" + UUID.randomUUID())).isNull();
        });
    }
}
