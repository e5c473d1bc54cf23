/*
 * Gives callers a typed facade over Redis strings, hashes, lists, sets, sorted sets, key expiry,
 * Lua scripts and a lock. Every call runs the same way: it gets commands from
 * redisCommandsFactoryBean, encodes the key and any field names, converts values with serializer
 * on the way in and back into objects on the way out, and sends one command. The two instance
 * fields are set once in the constructor and are the only state a cache instance holds. Argument
 * checks sit before each try block, so bad arguments reach the caller even from methods that
 * otherwise log and swallow errors. getLock passes the same factory to a nested lock class, which
 * keeps its own key, random token and expiry.
 */
package org.melrevia.data.cache.redis;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.melrevia.common.util.ObjectUtils;
import org.melrevia.data.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.sortedset.ZAddParams;
import redis.clients.jedis.params.sortedset.ZIncrByParams;

/**
 * Wraps each Redis command in one method call. Keys are always encoded as UTF-8. Values go through
 * the serializer, except in setString, getString and eval. Each method takes its own RedisCommands
 * and closes it with try-with-resources, so no connection outlives a single call. Methods
 * returning long, Long, double or Double, plus eval, rethrow any failure wrapped in RuntimeException;
 * zscore, zrank, zrevrank and zincrby with params return null where Redis answers nil. All
 * other methods log and return false, null, an empty Optional or an empty collection.
 */
public class RedisCache {
    /**
     * Static, so the nested DistributedLock, which has no reference to a RedisCache instance, logs
     * through this same logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(RedisCache.class);
    /**
     * Redis answers SET, SETEX, RENAME and HMSET with this status reply. The boolean methods
     * compare against it with OK.equals(result), so a null result gives false rather than a
     * NullPointerException.
     */
    private static final String OK = "OK";
    /**
     * Source of a fresh RedisCommands for every operation. It is assigned only in the constructor
     * and is handed unchanged to each lock that getLock creates.
     */
    private RedisCommandsFactoryBean redisCommandsFactoryBean;
    /**
     * Turns values into byte arrays before writes and back into objects after reads. Keys, hash
     * fields, setString values and eval arguments are never passed through it.
     */
    private Serializer serializer;

    /**
     * Neither argument is checked for null here. A null factory or serializer fails only later,
     * inside the first call that uses it.
     */
    public RedisCache(RedisCommandsFactoryBean redisCommandsFactoryBean, Serializer serializer) {
        this.redisCommandsFactoryBean = redisCommandsFactoryBean;
        this.serializer = serializer;
    }

    /**
     *
     * <b>Description:</b> 获取Redis命令操作接口<br>
     *
     * @return
     */
    public RedisCommands getRedisCommands() {
        // Returns the factory's commands object without closing it. A caller who uses this escape
        // hatch must close it, as every method below does through try-with-resources.
        return redisCommandsFactoryBean.getRedisCommands();
    }

    /**
     *
     * <b>Description:</b> 同步set操作<br>
     *
     * @param key
     * @param object
     * @return
     */
    public boolean set(String key, Object object) {
        // expireSeconds 0 sends the three-argument overload down its plain SET branch, so the key
        // gets no expiry.
        return set(key, object, 0);
    }

    /**
     *
     * <b>Description:</b> 同步setString操作<br>
     *
     * @param key
     * @param value
     * @return
     */
    public boolean setString(String key, String value) {
        // Passing 0 routes to plain SET in the three-argument overload, so the string is stored
        // without an expiry.
        return setString(key, value, 0);
    }
    
    /**
     *
     * <b>Description:</b> 同步set操作<br>
     *
     * @param key
     * @param object
     * @param expireSeconds 0 表示永久有效
     * @return
     */
    public boolean set(String key, Object object, int expireSeconds) {
        // A blank key or a null object throws here, before the try block, so these errors reach
        // the caller instead of being logged and turned into false.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(object);

        // try-with-resources closes the commands object on every path, including a normal return
        // from inside the block.
        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);

            // Any nonzero expiry uses SETEX. For example, set("k", obj, 60) sends SETEX k 60 and
            // set("k", obj, 0) sends SET k. A negative value still picks SETEX, so whatever Redis
            // replies for it either fails the OK comparison or throws into the catch, and the
            // method returns false.
            String result = 0 != expireSeconds ?
                    commands.setex(byteKey, expireSeconds, serializer.serialize(object)) :
                    commands.set(byteKey, serializer.serialize(object));

            // A reply other than OK, including null, maps to false without logging. Only thrown
            // exceptions are logged.
            return OK.equals(result);
        } catch (Exception ex) {
            logger.error("RedisCache set: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 同步setString操作<br>
     *
     * @param key
     * @param value
     * @param expireSeconds 0 表示永久有效
     * @return
     */
    public boolean setString(String key, String value, int expireSeconds) {
        // As in set, the checks sit outside the try block, so a blank key or a null value throws
        // rather than returning false.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(value);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);

            // The value is stored as its raw UTF-8 bytes instead of going through serializer. Data
            // written here should therefore be read back with getString, and data written by set
            // should not be read with getString.
            String result = 0 != expireSeconds ?
                    commands.setex(byteKey, expireSeconds, value.getBytes(StandardCharsets.UTF_8)) :
                    commands.set(byteKey, value.getBytes(StandardCharsets.UTF_8));

            return OK.equals(result);
        } catch (Exception ex) {
            logger.error("RedisCache setString: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 同步getString操作<br>
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        // Throws for a blank key before any connection is taken.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // The reply bytes are read as raw UTF-8, the counterpart of setString.
            byte[] byteResult = commands.get(key.getBytes(StandardCharsets.UTF_8));
            // If the reply is null, for instance because the key is absent, the String constructor
            // throws a NullPointerException. The catch below then logs the failure without the
            // exception and returns null.
            return new String(byteResult, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            logger.error("RedisCache getString: [" + key + "] failed");
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 同步get操作<br>
     *
     * @param key
     * @return
     */
    public <T extends Serializable> Optional<T> get(String key, Class<T> clazz) {
        // Both checks throw straight to the caller. Only failures inside the try block become an
        // empty Optional.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.get(key.getBytes(StandardCharsets.UTF_8));
            // Optional.of rejects null. So if deserialize yields null for a missing or unreadable
            // value, the resulting exception is caught and the caller receives Optional.empty(),
            // preceded by an error log.
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache get: [" + key + "] failed");
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 同步get操作<br>
     *
     * @param key
     * @return
     */
    public Object get(String key) {
        // Untyped read: the serializer decides the runtime type of the returned object.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.get(key.getBytes(StandardCharsets.UTF_8));
            // Whatever deserialize returns, including null, is passed straight through. Only
            // thrown exceptions are turned into a logged null.
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache get: [" + key + "] failed");
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 同步getset操作<br>
     *
     * @param key
     * @param object
     * @return
     */
    public Object getSet(String key, Object object) {
        // Both checks throw to the caller before the try block.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(object);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // GETSET writes the new serialized value and returns the previous bytes in one
            // command, so no other client's write can land between the read and the write.
            byte[] byteResult = commands.getSet(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
            // The previous value is decoded with the same serializer that wrote the new one, which
            // assumes the key was last written through it too.
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache getset: [" + key + "] failed", ex);
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 同步getset操作<br>
     *
     * @param object
     * @param key
     * @param <T>
     * @return
     */
    public <T extends Serializable> Optional<T> getSet(String key, T object, Class<T> clazz) {
        // object is of type T, so the value written and the value read back are declared to share
        // one class.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(object);
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.getSet(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
            // When the key had no earlier value, a null from deserialize makes Optional.of throw.
            // The catch turns that into Optional.empty(), but the new value has already been
            // stored by then.
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache getset: [" + key + "] failed", ex);
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 同步setnx操作<br>
     *
     * @param key
     * @param object
     * @return
     */
    public boolean setnx(String key, Object object) {
        // Same argument rules as set: these checks throw rather than return false.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(object);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // SETNX replies 1 only when it created the key. Comparing with 1L maps 0, meaning the
            // key already existed, to false.
            return 1L ==
                    commands.setnx(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
        } catch (Exception ex) {
            logger.error("RedisCache setnx: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 执行原子自增操作<br>
     *
     * @param key
     * @param increment
     * @return
     */
    public long incrBy(String key, int increment) {
        // A zero increment is rejected with IllegalArgumentException before any call reaches
        // Redis.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        // Negative increments pass this check. incrBy(key, -3) therefore lowers the counter by 3,
        // the same as decrBy(key, 3).
        Preconditions.checkArgument(0 != increment);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Returns the counter after the change. A missing key starts at 0, so incrBy("n", 5)
            // on a new key returns 5.
            return commands.incrBy(key.getBytes(StandardCharsets.UTF_8), increment);
        } catch (Exception ex) {
            logger.error("RedisCache incrBy: [" + key + "] increment [" + increment + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 执行原子自减操作<br>
     *
     * @param key
     * @param increment
     * @return
     */
    public long decrBy(String key, int increment) {
        // Zero is rejected here as in incrBy. A negative amount makes DECRBY raise the value.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(0 != increment);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // For example, decrBy("n", 2) on a counter holding 5 returns 3. Failures are wrapped
            // in RuntimeException because a long has no spare value to signal an error.
            return commands.decrBy(key.getBytes(StandardCharsets.UTF_8), increment);
        } catch (Exception ex) {
            logger.error("RedisCache decrBy: [" + key + "] increment [" + increment + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 执行key存在判断操作<br>
     *
     * @param key
     * @return
     */
    public boolean exists(String key) {
        // Single-key form. A connection or reply error is logged and reported as false, the same
        // as a key that does not exist.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.exists(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache exists: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 执行key存在判断操作<br>
     *
     * @param keys
     * @return
     */
    public boolean exists(String... keys) {
        // Only the array itself is checked. An element that is null throws inside the try block
        // and the method returns false.
        Preconditions.checkNotNull(keys);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Converts the keys to a byte[][] of the same length and order, as the multi-key
            // EXISTS call requires.
            byte[][] byteResult = Stream.of(keys).map(key -> key.getBytes(StandardCharsets.UTF_8)).
                    collect(Collectors.toList()).toArray(new byte[keys.length][]);
            // EXISTS counts each listed key that is present, so the method answers true only when
            // all of them exist. Example: keys {a, b, c} with only a and c present gives a count
            // of 2, and 2 != 3 gives false.
            return keys.length == commands.exists(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache exists: [" + keys + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 执行同步del操作<br>
     *
     * @param key
     * @return
     */
    public boolean del(String key) {
        // Blank keys throw to the caller before the try block.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // DEL replies with the number of keys it removed. Any nonzero count, which for one key
            // can only be 1, means the key existed and is now gone.
            return 0L != commands.del(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache del: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 同步rename操作<br>
     *
     * @param key
     * @param newKey
     * @return
     */
    public boolean rename(String key, String newKey) {
        // Both names must be non-blank. Equal names are not rejected here, so that case is left to
        // Redis.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(StringUtils.isNotBlank(newKey));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // RENAME replies OK on success. When the source key is missing, Redis returns an
            // error, which reaches the catch below and becomes false.
            return OK.equals(commands.rename(key.getBytes(StandardCharsets.UTF_8), newKey.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            logger.error("RedisCache rename key: [" + key + "] to newKey: [" + newKey + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 移除key的过期时间，key将持久保持<br>
     *
     * @param key
     * @return
     */
    public boolean persist(String key) {
        // Blank keys throw before the try block.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // PERSIST replies 1 only when a timeout was actually removed. A key without expiry and
            // a missing key both give false.
            return 1L == commands.persist(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache persist: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 返回给定key的剩余生存时间<br>
     *
     * @param key
     * @return
     */
    public long ttl(String key) {
        // Failures are rethrown, so callers do not confuse an error with Redis's own negative
        // answers.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Value in seconds. Redis uses -1 for a key that exists without expiry and -2 for a
            // missing key, and DistributedLock relies on the -1 case.
            return commands.ttl(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache ttl: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回给定key的剩余生存时间(ms)<br>
     *
     * @param key
     * @return
     */
    public long pttl(String key) {
        // Millisecond counterpart of ttl. Failures are rethrown for the same reason.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Uses the same -1 and -2 markers as ttl, but positive values are in milliseconds.
            return commands.pttl(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache pttl: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 设置生存时间<br>
     *
     * @param key
     * @param expireSeconds
     * @return
     */
    public boolean expire(String key, int expireSeconds) {
        // A blank key or a zero expiry throws before any command is sent.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        // Only zero is rejected. Negative seconds still reach Redis.
        Preconditions.checkArgument(0 != expireSeconds);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // EXPIRE replies 1 when the timeout was set and 0 when the key does not exist, so
            // false here usually means a missing key.
            return 1L == commands.expire(key.getBytes(StandardCharsets.UTF_8), expireSeconds);
        } catch (Exception ex) {
            logger.error("RedisCache expire: [" + key + "] seconds: [" + expireSeconds + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 设置生存时间<br>
     *
     * @param key
     * @param milliseconds
     * @return
     */
    public boolean pexpire(String key, long milliseconds) {
        // The same rules as expire, with the duration given in milliseconds.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(0 != milliseconds);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // PEXPIRE replies 1 when the timeout was set. DistributedLock sends the same command
            // for its lock expiry.
            return 1L == commands.pexpire(key.getBytes(StandardCharsets.UTF_8), milliseconds);
        } catch (Exception ex) {
            logger.error("RedisCache pexpire: [" + key + "] milliseconds: [" + milliseconds + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 设置生存时间<br>
     *
     * @param key
     * @param timestamp 秒级别
     * @return
     */
    public boolean expireAt(String key, long timestamp) {
        // timestamp is an absolute Unix time in seconds, not a duration. Only zero is rejected.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(0 != timestamp);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // For example, a timestamp 3600 seconds past the current Unix time makes the key
            // expire one hour from now. A time already in the past makes Redis delete the key.
            return 1L == commands.expireAt(key.getBytes(StandardCharsets.UTF_8), timestamp);
        } catch (Exception ex) {
            logger.error("RedisCache expireAt: [" + key + "] timestamp: [" + new Date(timestamp) + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 设置生存时间<br>
     *
     * @param key
     * @param millisecondsTimestamp 毫秒级别
     * @return
     */
    public boolean pexpireAt(String key, long millisecondsTimestamp) {
        // Absolute Unix time in milliseconds. Zero is rejected before the call.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(0 != millisecondsTimestamp);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Replies 1 when the key exists and its deadline was set. A millisecond value passed
            // where seconds are expected, or the reverse, is not detected.
            return 1L == commands.pexpireAt(key.getBytes(StandardCharsets.UTF_8), millisecondsTimestamp);
        } catch (Exception ex) {
            logger.error("RedisCache pexpireAt: [" + key + "] milliseconds Timestamp: [" + new Date(millisecondsTimestamp) + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 将哈希表key中的域field的值设为value<br>
     *
     * @param key
     * @param field
     * @param object
     * @return
     */
    public long hset(String key, String field, Object object) {
        // The key and the field must both be non-blank, and the value must be non-null.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(StringUtils.isNotBlank(field));
        Preconditions.checkNotNull(object);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // HSET replies 1 when the field is new and 0 when an existing field was overwritten.
            // The count is returned unchanged.
            return commands.hset(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
        } catch (Exception ex) {
            logger.error("RedisCache hset: [" + key + "." + field + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回哈希表key中给定域field的值<br>
     *
     * @param key
     * @param field
     * @return
     */
    public <T extends Serializable> Optional<T> hget(String key, String field, Class<T> clazz) {
        // Checks throw before the try block. Failures inside it become an empty Optional.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(StringUtils.isNotBlank(field));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.hget(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
            // Same null handling as get(key, clazz): a missing field or key that deserializes to
            // null makes Optional.of throw, and the caller sees an empty Optional after an error
            // log.
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache hget: [" + key + "." + field + "] failed");
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 返回哈希表key中给定域field的值<br>
     *
     * @param key
     * @param field
     * @return
     */
    public Object hget(String key, String field) {
        // The untyped counterpart of the Optional hget.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(StringUtils.isNotBlank(field));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.hget(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
            // A null from deserialize is returned as is, so a missing field and an empty decoded
            // value cannot be told apart here.
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache hget: [" + key + "." + field + "] failed");
        }

        return null;
    }
    
    /**
     *
     * <b>Description:</b> 返回哈希表key中，所有的域和值<br>
     *
     * @param key
     * @return
     */
    public Map<String, Object> hgetAll(String key) {
        // Reads the whole hash in one round trip.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Map<byte[], byte[]> resultMap = commands.hgetAll(key.getBytes(StandardCharsets.UTF_8));
            // Field names are decoded as UTF-8 and values through serializer. Collectors.toMap
            // throws on a null value or on two fields that decode to the same string, and either
            // case lands in the catch, which returns an empty map.
            return MapUtils.isNotEmpty(resultMap) ? resultMap.entrySet().stream().collect(Collectors.toMap(
                    entry -> new String(entry.getKey(), StandardCharsets.UTF_8), entry -> serializer.deserialize(entry.getValue()))) : Maps.newHashMap();
        } catch (Exception ex) {
            logger.error("RedisCache hgetAll: [" + key + "] failed");
        }

        return Maps.newHashMap();
    }

    /**
     *
     * <b>Description:</b> 同时将多个field-value(域-值)对设置到哈希表key中<br>
     *
     * @param key
     * @param hashMap
     * @return
     */
    public boolean hmset(String key, Map<String, Object> hashMap) {
        // The map must be non-null. Its keys become hash fields as UTF-8 bytes.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(hashMap);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // byte[] keys use identity equality, so this map keeps one entry for each source
            // entry. Because the source keys are distinct strings, no collision can occur while
            // building it.
            Map<byte[], byte[]> valueMap = hashMap.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().getBytes(StandardCharsets.UTF_8),
                    entry -> serializer.serialize(entry.getValue())));
            // All fields are written in one HMSET. An empty map passes the null check, and any
            // error Redis raises for it becomes false.
            return OK.equals(commands.hmset(key.getBytes(StandardCharsets.UTF_8), valueMap));
        } catch (Exception ex) {
            logger.error("RedisCache hmset: [" + key + "] failed");
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 返回哈希表key中，一个或多个给定域的值<br>
     *
     * @param key
     * @param fields
     * @return
     */
    public List<Object> hmget(String key, String... fields) {
        // fields must be non-null. Its elements are converted inside the try block.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(fields);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Keeps the order of fields, so the reply lines up with the arguments position by
            // position.
            byte[][] bytes = Stream.of(fields).map(field -> field.getBytes(StandardCharsets.UTF_8)).collect(Collectors.toList()).
                    toArray(new byte[fields.length][]);
            List<byte[]> results = commands.hmget(key.getBytes(StandardCharsets.UTF_8), bytes);
            // Each reply slot is deserialized in order. The result list is as long as fields, with
            // absent fields left to whatever deserialize returns for them.
            return CollectionUtils.isNotEmpty(results) ? results.stream().map(value -> serializer.deserialize(value)).
                    collect(Collectors.toList()) : Lists.newArrayList();
        } catch (Exception ex) {
            logger.error("RedisCache hmset: [" + key + "] failed");
        }

        return Lists.newArrayList();
    }

    /**
     *
     * <b>Description:</b> 返回哈希表key中域的数量<br>
     *
     * @param key
     * @return
     */
    public long hlen(String key) {
        // A missing key has zero fields. Failures are rethrown.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.hlen(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache hlen: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 删除哈希表key中的一个域<br>
     *
     * @param key
     * @param field
     * @return
     */
    public long hdel(String key, String field) {
        // Only one field is removed per call. The returned count is therefore 0 or 1.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(StringUtils.isNotBlank(field));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Returns the number of fields deleted, so 0 means the field or the key was absent.
            return commands.hdel(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache hdel: [" + key + "." + field + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 查看哈希表key中，给定域field是否存在<br>
     *
     * @param key
     * @param field
     * @return
     */
    public boolean hexists(String key, String field) {
        // Unlike hget, field is not checked up front. A null field throws from getBytes inside the
        // try block and the method returns false.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Answers for one field of the hash. A missing key gives false.
            return commands.hexists(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache hexists: [" + key + "." + field + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 返回列表key的长度<br>
     *
     * @param key
     * @return
     */
    public long llen(String key) {
        // Failures are rethrown. A missing key counts as an empty list.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.llen(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache llen: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 移除并返回列表key的头元素<br>
     *
     * @param key
     * @param clazz 返回类对象
     * @return
     */
    public <T extends Serializable> Optional<T> lpop(String key, Class<T> clazz) {
        // key and clazz are checked before any connection is taken.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.lpop(key.getBytes(StandardCharsets.UTF_8));
            // LPOP on an empty or missing list gives nothing to decode. If that decodes to null,
            // Optional.of throws and the caller gets an empty Optional after an error log.
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache lpop: [" + key + "] failed", ex);
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 移除并返回列表key的头元素<br>
     *
     * @param key
     * @return
     */
    public Object lpop(String key) {
        // The untyped form of lpop. It has no Optional, so callers must check for null.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.lpop(key.getBytes(StandardCharsets.UTF_8));
            // The removed element is decoded by serializer. A null reply is passed to deserialize
            // as is.
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache lpop: [" + key + "] failed", ex);
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 将一个或多个值value插入到列表key的表头<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long lpush(String key, Object... objects) {
        // Only the varargs array is checked. An empty array passes and is left to Redis to reject.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Values are serialized in argument order.
            byte[][] byteResult = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            // LPUSH puts the values at the head one after another, so lpush(k, a, b) leaves b
            // before a. It returns the list's new length.
            return commands.lpush(key.getBytes(StandardCharsets.UTF_8), byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache lpush: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 将值value插入到列表key的表头，当且仅当key存在并且是一个列表。和lpush命令相反，当key不存在时，lpushx命令什么也不做<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long lpushx(String key, Object... objects) {
        // Same checks as lpush.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[][] byteResult = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            // LPUSHX pushes only onto an existing list. The result is 0 when the key is absent,
            // because nothing is created.
            return commands.lpushx(key.getBytes(StandardCharsets.UTF_8), byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache lpushx: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 移除并返回列表key的尾元素<br>
     *
     * @param key
     * @param clazz 返回类对象
     * @return
     */
    public <T extends Serializable> Optional<T> rpop(String key, Class<T> clazz) {
        // Tail counterpart of the typed lpop.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.rpop(key.getBytes(StandardCharsets.UTF_8));
            // Same null behaviour as lpop: a null decode turns into an empty Optional by way of
            // the catch.
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache rpop: [" + key + "] failed", ex);
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 移除并返回列表key的尾元素<br>
     *
     * @param key
     * @return
     */
    public Object rpop(String key) {
        // Untyped tail pop. Its results pair with values written by lpush or rpush through the
        // same serializer.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[] byteResult = commands.rpop(key.getBytes(StandardCharsets.UTF_8));
            // Any value deserialize returns, including null, goes straight back to the caller.
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache rpop: [" + key + "] failed", ex);
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 原子性的将列表srcKey的尾元素弹出，并将弹出的元素插入到列表dstKey的头部<br>
     *
     * @param srcKey
     * @param dstKey
     * @param clazz 返回类对象
     * @return
     */
    public <T extends Serializable> Optional<T> rpoplpush(String srcKey, String dstKey, Class<T> clazz) {
        // Both keys must be non-blank. They may be the same key, which rotates one list.
        Preconditions.checkArgument(StringUtils.isNotBlank(srcKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(dstKey));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // The element moves between lists on the server in one command. Only its copy in the
            // reply is decoded here, and the stored bytes stay as they were.
            byte[] byteResult = commands.rpoplpush(srcKey.getBytes(StandardCharsets.UTF_8), dstKey.getBytes(StandardCharsets.UTF_8));
            return Optional.of(serializer.deserialize(byteResult, clazz));
        } catch (Exception ex) {
            logger.error("RedisCache rpoplpush srcKey: [" + srcKey + "], dstKey: [" + dstKey + "] failed", ex);
        }

        return Optional.empty();
    }

    /**
     *
     * <b>Description:</b> 原子性的将列表srcKey的尾元素弹出，并将弹出的元素插入到列表dstKey的头部<br>
     *
     * @param srcKey
     * @param dstKey
     * @return
     */
    public Object rpoplpush(String srcKey, String dstKey) {
        // Untyped variant of rpoplpush.
        Preconditions.checkArgument(StringUtils.isNotBlank(srcKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(dstKey));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // As in the typed form, a failure to decode the reply does not undo the move, which
            // Redis has already made.
            byte[] byteResult = commands.rpoplpush(srcKey.getBytes(StandardCharsets.UTF_8), dstKey.getBytes(StandardCharsets.UTF_8));
            return serializer.deserialize(byteResult);
        } catch (Exception ex) {
            logger.error("RedisCache rpoplpush srcKey: [" + srcKey + "], dstKey: [" + dstKey + "] failed", ex);
        }

        return null;
    }

    /**
     *
     * <b>Description:</b> 将一个或多个值value插入到列表key的表尾(最右边)<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long rpush(String key, Object... objects) {
        // Only the array is checked. Null elements fail inside serialize.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[][] bytes = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            // RPUSH appends in argument order, so rpush(k, a, b) leaves a before b at the tail. It
            // returns the new length.
            return commands.rpush(key.getBytes(StandardCharsets.UTF_8), bytes);
        } catch (Exception ex) {
            logger.error("RedisCache rpush: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 将值value插入到列表key的表尾，当且仅当key存在并且是一个列表,和rpush相反，
     * 当key不存在的时候rpushx什么也不会做<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long rpushx(String key, Object... objects) {
        // Same checks as rpush.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[][] bytes = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            // Appends only when the list exists and returns 0 otherwise. The key is never created.
            return commands.rpushx(key.getBytes(StandardCharsets.UTF_8), bytes);
        } catch (Exception ex) {
            logger.error("RedisCache rpushx: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 将一个或多个member元素加入到集合key当中，已经存在于集合的member元素将被忽略见过sadd命令在添加一个或多个元素前，
     * 如果key不存在，一个空集合会被创建并执行sadd操作；当key不是集合时，返回一个错误<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long sadd(String key, Object... objects) {
        // Only the varargs array is null-checked.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[][] bytes = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            // Returns how many members were newly added. Values whose serialized bytes are already
            // present count as 0, so equality is by bytes rather than by equals().
            return commands.sadd(key.getBytes(StandardCharsets.UTF_8), bytes);
        } catch (Exception ex) {
            logger.error("RedisCache sadd: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回集合key的基数(集合总元素个数)<br>
     *
     * @param key
     * @return
     */
    public long scard(String key) {
        // Failures are rethrown. A missing key counts as an empty set.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.scard(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache scard: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 判定元素object是否为集合key的成员<br>
     *
     * @param key
     * @param object
     * @return
     */
    public boolean sismember(String key, Object object) {
        // object must be non-null before it is serialized.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(object);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Membership is tested on serialized bytes. An object equal to a member but serialized
            // to different bytes is reported as absent.
            return commands.sismember(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
        } catch (Exception ex) {
            logger.error("RedisCache sismember: [" + key + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 将元素object从srcKey集合移动到destKey集合<br>
     *
     * @param srcKey
     * @param destKey
     * @param object
     * @return
     */
    public boolean smove(String srcKey, String destKey, Object object) {
        // Both keys and the member must be given.
        Preconditions.checkArgument(StringUtils.isNotBlank(srcKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(destKey));
        Preconditions.checkNotNull(object);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // SMOVE replies 1 when the member was moved. 0 means it was not in srcKey, and false
            // covers that case as well as errors.
            return 1L == commands.smove(srcKey.getBytes(StandardCharsets.UTF_8),
                    destKey.getBytes(StandardCharsets.UTF_8), serializer.serialize(object));
        } catch (Exception ex) {
            logger.error("RedisCache smove srcKey: [" + srcKey + "] to destKey: [" + destKey + "] failed", ex);
        }

        return false;
    }

    /**
     *
     * <b>Description:</b> 移除并返回集合key的N个随机元素<br>
     *
     * @param key
     * @param count
     * @return
     */
    public Set<Object> spop(String key, int count) {
        // count must be positive. Zero or negative counts throw before any command is sent.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(count > 0);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Asks Redis to remove up to count random members in one command. Fewer come back when
            // the set is smaller.
            Set<byte[]> resultSet = commands.spop(key.getBytes(StandardCharsets.UTF_8), count);
            // The decoded members go into a new set. Two members whose bytes differ but which
            // decode to equal objects collapse into one entry, so the result can be smaller than
            // the number removed.
            return CollectionUtils.isNotEmpty(resultSet) ? resultSet.stream().map(bytes -> serializer.deserialize(bytes)).collect(Collectors.toSet()) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache spop: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 返回集合中N个随机元素<br>
     *
     * @param key
     * @param count 必须大于0
     * @return
     */
    public List<Object> srandmember(String key, int count) {
        // count must be positive, which in Redis means distinct members, at most the set's size.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(count > 0);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            List<byte[]> resultList = commands.srandmember(key.getBytes(StandardCharsets.UTF_8), count);
            // Unlike spop, members are read without being removed and are kept in a list, so the
            // order of the reply is preserved.
            return CollectionUtils.isNotEmpty(resultList) ? resultList.stream().map(bytes -> serializer.deserialize(bytes)).collect(Collectors.toList()) :
                    Lists.newArrayList();
        } catch (Exception ex) {
            logger.error("RedisCache srandmember: [" + key + "] failed", ex);
        }

        return Lists.newArrayList();
    }

    /**
     *
     * <b>Description:</b> 移除集合key中的一个或多个元素<br>
     *
     * @param key
     * @param objects
     * @return
     */
    public long srem(String key, Object... objects) {
        // The members to remove are serialized the same way as in sadd, and matching is by bytes.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(objects);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            byte[][] bytes = Stream.of(objects).map(object -> serializer.serialize(object)).
                    collect(Collectors.toList()).toArray(new byte[objects.length][]);
            return commands.srem(key.getBytes(StandardCharsets.UTF_8), bytes);
        } catch (Exception ex) {
            logger.error("RedisCache srem: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 有序集合添加元素<br>
     *
     * @param key
     * @param score
     * @param member
     * @param params
     * @return
     */
    public long zadd(String key, double score, Object member, ZAddParams params) {
        // params is required. The other overload covers calls without options.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);
        Preconditions.checkNotNull(params);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Without a CH option in params, the result counts only newly added members. A score
            // update on an existing member counts 0.
            return commands.zadd(key.getBytes(StandardCharsets.UTF_8), score, serializer.serialize(member), params);
        } catch (Exception ex) {
            logger.error("RedisCache zadd: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description: 有序集合添加元素<br>
     *
     * @param key
     * @param score
     * @param member
     * @return
     */
    public long zadd(String key, double score, Object member) {
        // Plain ZADD: it adds the member or updates its score.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // Returns 1 for a new member and 0 when only the score of an existing member changed.
            return commands.zadd(key.getBytes(StandardCharsets.UTF_8), score, serializer.serialize(member));
        } catch (Exception ex) {
            logger.error("RedisCache zadd: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description: 返回有序集key的集合cardinality<br>
     *
     * @param key
     * @return
     */
    public Long zcard(String key) {
        // Boxed return type, but failures are rethrown rather than returned as null.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.zcard(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.error("RedisCache zcard: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回有序集key中element的数量<br>
     *
     * @param key
     * @param min
     * @param max
     * @return
     */
    public Long zcount(String key, double min, double max) {
        // min and max are both inclusive score bounds as sent. For example, zcount(k, 1, 3) counts
        // scores 1, 2 and 3.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // No check is made that min <= max. Reversed bounds make Redis count 0.
            return commands.zcount(key.getBytes(StandardCharsets.UTF_8), min, max);
        } catch (Exception ex) {
            logger.error("RedisCache zcount: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 为有序集key的成员element的score的加上increment<br>
     *
     * @param key
     * @param score
     * @param member
     * @return
     */
    public double zincrby(String key, double score, Object member) {
        // score is the amount added, not a new score. For example, zincrby(k, 2.5, m) on a member
        // scored 1.0 returns 3.5.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // A member that is not yet present starts from 0, so the result then equals score.
            return commands.zincrby(key.getBytes(StandardCharsets.UTF_8), score, serializer.serialize(member));
        } catch (Exception ex) {
            logger.error("RedisCache zincrby: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 为有序集key的成员element的score的加上increment<br>
     *
     * @param key
     * @param score
     * @param member
     * @param params
     * @return
     */
    public Double zincrby(String key, double score, Object member, ZIncrByParams params) {
        // Same as zincrby but with options. The boxed Double return leaves room for a null result
        // when params stop the update.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);
        Preconditions.checkNotNull(params);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.zincrby(key.getBytes(StandardCharsets.UTF_8), score, serializer.serialize(member), params);
        } catch (Exception ex) {
            logger.error("RedisCache zincrby: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 让有序集sortedSet中的元素根据socre从低到高排序，分别取出start和end之间的成员返回<br>
     *
     * @param key
     * @param start
     * @param end
     * @return
     */
    public Set<Object> zrange(String key, long start, long end) {
        // start and end are ranks from 0, with negatives counting from the end: 0 and -1 together
        // select every member.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<byte[]> bytesSet = commands.zrange(key.getBytes(StandardCharsets.UTF_8), start, end);
            // A LinkedHashSet keeps the ascending-score order of the reply. An empty reply becomes
            // a new HashSet, which is also what the catch returns.
            return CollectionUtils.isNotEmpty(bytesSet) ? bytesSet.stream().map(bytes -> serializer.deserialize(bytes)).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrange: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 让有序集sortedSet中的元素根据socre从低到高排序，分别取出start和end之间的成员返回<br>
     *
     * @param key
     * @param start
     * @param end
     * @param clazz
     * @return
     */
    public <T extends Serializable> Set<T> zrange(String key, long start, long end, Class<T> clazz) {
        // The typed form of zrange, which also checks clazz.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<byte[]> bytesSet = commands.zrange(key.getBytes(StandardCharsets.UTF_8), start, end);
            // Each member is decoded to clazz and the rank order is kept.
            return CollectionUtils.isNotEmpty(bytesSet) ? bytesSet.stream().map(bytes -> serializer.deserialize(bytes, clazz)).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrange: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 返回有序集sortedSet中，分别取出start和end之间的成员以及分数<br>
     *
     * @param key
     * @param start
     * @param end
     * @return
     */
    public Set<RedisTuple> zrangeWithScores(String key, long start, long end) {
        // Returns raw RedisTuple objects because the member type is not known here.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<Tuple> resultSet = commands.zrangeWithScores(key.getBytes(StandardCharsets.UTF_8), start, end);
            // Each Jedis Tuple is split into its binary member, which is decoded, and its score.
            // The result is wrapped in RedisTuple and added in ascending order.
            return CollectionUtils.isNotEmpty(resultSet) ? resultSet.stream().map(tuple ->
                    new RedisTuple<>(serializer.deserialize(tuple.getBinaryElement()), tuple.getScore())).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrangeWithScores: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 返回有序集sortedSet中，分别取出start和end之间的成员以及分数<br>
     *
     * @param key
     * @param start
     * @param end
     * @param clazz
     * @return
     */
    public <T extends Serializable> Set<RedisTuple<T>> zrangeWithScores(String key, long start, long end, Class<T> clazz) {
        // Typed form: tuples carry members decoded as clazz.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<Tuple> resultSet = commands.zrangeWithScores(key.getBytes(StandardCharsets.UTF_8), start, end);
            // As in the untyped form, the LinkedHashSet keeps ascending rank order while it builds
            // typed tuples.
            return CollectionUtils.isNotEmpty(resultSet) ? resultSet.stream().map(tuple ->
                    new RedisTuple<>(serializer.deserialize(tuple.getBinaryElement(), clazz), tuple.getScore())).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrangeWithScores: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 让有序集sortedSet中的元素根据socre从高到底排序，分别取出start和end之间的成员返回<br>
     *
     * @param key
     * @param start
     * @param end
     * @return
     */
    public Set<Object> zrevrange(String key, long start, long end) {
        // Same rank rules as zrange, but counted from the highest score. So 0 and 0 together give
        // the top-scored member.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<byte[]> bytesSet = commands.zrevrange(key.getBytes(StandardCharsets.UTF_8), start, end);
            // Insertion order follows the reply, so the returned set iterates from highest to
            // lowest score.
            return CollectionUtils.isNotEmpty(bytesSet) ? bytesSet.stream().map(bytes -> serializer.deserialize(bytes)).
                    collect(Collectors.toCollection(Sets::newLinkedHashSet)) : Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrevrange: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 让有序集sortedSet中的元素根据socre从高到底排序，分别取出start和end之间的成员返回<br>
     *
     * @param key
     * @param start
     * @param end
     * @param clazz
     * @return
     */
    public <T extends Serializable> Set<T> zrevrange(String key, long start, long end, Class<T> clazz) {
        // Typed, descending-score form of zrange. clazz is required.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<byte[]> bytesSet = commands.zrevrange(key.getBytes(StandardCharsets.UTF_8), start, end);
            return CollectionUtils.isNotEmpty(bytesSet) ? bytesSet.stream().map(bytes -> serializer.deserialize(bytes, clazz)).
                    collect(Collectors.toCollection(Sets::newLinkedHashSet)) : Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrevrange: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 返回有序集sortedSet中，分别取出start和end之间的成员以及分数<br>
     *
     * @param key
     * @param start
     * @param end
     * @return
     */
    public Set<RedisTuple> zrevrangeWithScores(String key, long start, long end) {
        // Descending-score tuples with untyped members.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<Tuple> resultSet = commands.zrevrangeWithScores(key.getBytes(StandardCharsets.UTF_8), start, end);
            // Builds each tuple from the decoded member and its score, keeping highest-first
            // order.
            return CollectionUtils.isNotEmpty(resultSet) ? resultSet.stream().map(tuple ->
                    new RedisTuple<>(serializer.deserialize(tuple.getBinaryElement()), tuple.getScore())).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrevrangeWithScores: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 返回有序集sortedSet中，分别取出start和end之间的成员以及分数<br>
     *
     * @param key
     * @param start
     * @param end
     * @param clazz
     * @return
     */
    public <T extends Serializable> Set<RedisTuple<T>> zrevrangeWithScores(String key, long start, long end, Class<T> clazz) {
        // Typed descending tuples. Blank keys and a null clazz throw here.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(clazz);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            Set<Tuple> resultSet = commands.zrevrangeWithScores(key.getBytes(StandardCharsets.UTF_8), start, end);
            return CollectionUtils.isNotEmpty(resultSet) ? resultSet.stream().map(tuple ->
                    new RedisTuple<>(serializer.deserialize(tuple.getBinaryElement(), clazz), tuple.getScore())).collect(Collectors.toCollection(Sets::newLinkedHashSet)) :
                    Sets.newHashSet();
        } catch (Exception ex) {
            logger.error("RedisCache zrevrangeWithScores: [" + key + "] failed", ex);
        }

        return Sets.newHashSet();
    }

    /**
     *
     * <b>Description:</b> 移除有序集sortedSet中的成员<br>
     *
     * @param key
     * @param members
     * @return
     */
    public long zrem(String key, Object... members) {
        // Removal matches the stored bytes, so members must serialize exactly as they did when
        // added.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(members);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // The members are serialized in argument order into one byte[][] for a single ZREM.
            byte[][] bytes = Stream.of(members).map(member -> serializer.serialize(member)).
                    collect(Collectors.toList()).toArray(new byte[members.length][]);
            return commands.zrem(key.getBytes(StandardCharsets.UTF_8), bytes);
        } catch (Exception ex) {
            logger.error("RedisCache zrem: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 把有序集合key中成员member的score值转换为双精度浮点数然后返回<br>
     *
     * @param key
     * @param member
     * @return
     */
    public Double zscore(String key, Object member) {
        // member is serialized for the lookup, so it must produce the same bytes it was stored
        // with.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // A member that is absent has no score, which is why the return type is a boxed Double
            // instead of a double.
            return commands.zscore(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(member));
        } catch (Exception ex) {
            logger.error("RedisCache zscore: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回有序集合key中成员member的排名(排名从小到大，最小的排名为0)<br>
     *
     * @param key
     * @param member
     * @return
     */
    public Long zrank(String key, Object member) {
        // Rank 0 is the lowest score. Failures are rethrown.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            return commands.zrank(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(member));
        } catch (Exception ex) {
            logger.error("RedisCache zrank: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 返回有序集key中成员member的排名(排名从大到小，最小的排名为0)<br>
     *
     * @param key
     * @param member
     * @return
     */
    public Long zrevrank(String key, Object member) {
        // Rank 0 is the highest score. Failures are rethrown.
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkNotNull(member);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // The member is looked up by its serialized bytes, as in zrank. Its position is
            // counted from the top of the set.
            return commands.zrevrank(key.getBytes(StandardCharsets.UTF_8), serializer.serialize(member));
        } catch (Exception ex) {
            logger.error("RedisCache zrevrank: [" + key + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 执行lua脚本<br>
     *
     * @param script
     * @param keys
     * @param args
     * @return
     */
    public Object eval(String script, List<String> keys, List<String> args) {
        // script must be non-blank and both lists non-null. Empty lists are allowed.
        Preconditions.checkArgument(StringUtils.isNotBlank(script));
        Preconditions.checkNotNull(keys);
        Preconditions.checkNotNull(args);

        try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
            // keys and args go through as strings, bypassing serializer, and the script's reply is
            // returned undecoded. DistributedLock calls eval on its own commands object rather
            // than through this method.
            return commands.eval(script, keys, args);
        } catch (Exception ex) {
            logger.error("RedisCache eval: [" + script + "] failed", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     *
     * <b>Description:</b> 分布式锁实现<br>
     *
     * @param key
     * @return
     */
    public RedisLock getLock(String key, long expiredTimeMillis) {
        // Arguments are validated here, so the lock itself can assume a non-blank key and a
        // positive expiry.
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "The argument 'key' must be not null");
        Preconditions.checkArgument(expiredTimeMillis > 0, "The argument 'expiredTimeMillis' must be greater than zero");

        // Only an object is created at this point; nothing is sent to Redis until acquireLock.
        // Every call makes a new token, so two locks for the same key never count as the same
        // holder.
        return new DistributedLock(key, expiredTimeMillis, redisCommandsFactoryBean);
    }

    /**
     * Lock held as a Redis key whose value is this instance's random token. The lock is taken with
     * SETNX, then given an expiry with PEXPIRE, and released through a Lua script that receives
     * the key and the token.
     */
    private static class DistributedLock implements RedisLock {
        /**
         * Classpath location of the script that releaseLock evaluates.
         */
        private static final String LUA_SCRIPT_PATH = "org/melrevia/data/cache/redis/DELEX.lua";
        /**
         * Loaded once per class and shared by every lock instance. It stays null if loading fails.
         */
        private static String script;
        private RedisCommandsFactoryBean redisCommandsFactoryBean;
        private String key;
        /**
         * Random token that marks which holder wrote the key. It is sent as the script's only
         * argument on release.
         */
        private String value;
        private long expiredTimeMillis;

        static {
            // Runs when the nested class is initialized, that is, on the first getLock. An
            // IOException is only logged, so the class still loads.
            try {
                script = IOUtils.toString(new ClassPathResource(LUA_SCRIPT_PATH).getInputStream(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                logger.error("RedisLock load lua script failed", e);
            }
        }

        /**
         * Private, so getLock, which has already checked the arguments, is the only place locks
         * are built.
         */
        private DistributedLock(String key, long expiredTimeMillis, RedisCommandsFactoryBean redisCommandsFactoryBean) {
            this.key = key;
            this.expiredTimeMillis = expiredTimeMillis;
            // A fresh UUID for each lock object. Reusing one lock object keeps the same token
            // across acquire and release.
            this.value = UUID.randomUUID().toString();
            this.redisCommandsFactoryBean = redisCommandsFactoryBean;
        }

        @Override
        public boolean acquireLock() {
            // One attempt only: it returns as soon as the key is found taken, without waiting.
            try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
                byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);

                // The token is stored as UTF-8 text, not through serializer, so it can be compared
                // as a plain string.
                if (1L == commands.setnx(byteKey, value.getBytes(StandardCharsets.UTF_8))) { // 当key不存在，setnx成功并获取锁
                    // SETNX and PEXPIRE are two separate commands. If the holder stops between
                    // them, the key is left without an expiry, and the TTL check below exists to
                    // catch exactly that.
                    commands.pexpire(byteKey, expiredTimeMillis);
                    return true;
                }

                // This runs only when the lock is held by someone else. Giving an orphaned key an
                // expiry lets it lapse, so later attempts can succeed, but this attempt still
                // returns false.
                if (-1L == commands.ttl(byteKey)) { // 当key存在但未设置过期时间，补设过期时间
                    commands.pexpire(byteKey, expiredTimeMillis);
                }

            } catch (Exception ex) {
                logger.error("RedisLock acquire lock: [" + key + "] failed", ex);
            }

            return false;
        }

        @Override
        public boolean acquireLock(long timeoutMillis) {
            // A single connection is kept for the whole wait instead of one per attempt.
            try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
                byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
                // For example, timeoutMillis 120 makes tries at about 0, 50 and 100 ms, each
                // followed by a 50 ms sleep, and then gives up. A timeout of zero or less skips
                // the loop and returns false at once.
                long end = System.currentTimeMillis() + timeoutMillis;

                // The deadline is checked only at the top of each pass, so the last sleep can run
                // up to 50 ms past it.
                while (System.currentTimeMillis() < end) {

                    if (1L == commands.setnx(byteKey, value.getBytes(StandardCharsets.UTF_8))) { // 当key不存在，setnx成功并获取锁
                        commands.pexpire(byteKey, expiredTimeMillis);
                        return true;
                    }

                    if (-1L == commands.ttl(byteKey)) { // 当key存在但未设置过期时间，补设过期时间
                        commands.pexpire(byteKey, expiredTimeMillis);
                    }

                    // An interrupt here throws InterruptedException, which the catch logs. The
                    // method then returns false without the lock.
                    Thread.sleep(50L);
                }

            } catch (Exception ex) {
                logger.error("RedisLock acquire lock: [" + key + "] failed", ex);
            }

            return false;
        }

        @Override
        public boolean releaseLock() {
            try (RedisCommands commands = redisCommandsFactoryBean.getRedisCommands()) {
                // The key goes in as the script's single KEYS entry and the token as its single
                // ARGV entry.
                Object result = commands.eval(script, Lists.newArrayList(key), Lists.newArrayList(value));

                // Only a reply that converts to 1 counts as released. Any other reply returns
                // false without a log, while thrown errors are logged as failures.
                if (1 == ObjectUtils.intValue(result)) {
                    logger.info("RedisLock release lock: [{}] succeed", key);
                    return true;
                }
            } catch (Exception ex) {
                logger.error("RedisLock release lock: [" + key + "] failed", ex);
            }

            return false;
        }
    }

}
