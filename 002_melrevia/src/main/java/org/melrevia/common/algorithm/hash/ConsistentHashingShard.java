/*
 * Maps string keys to servers on a consistent hash ring. The constructor fills a sorted map from
 * the hash of each virtual node name to its weighted shard, with virtualNodeNum times weight
 * entries per server. getShardInfo hashes the key with the same seeded function and takes the
 * first ring entry at or above that hash, wrapping to the lowest entry. The ring is only read
 * after construction.
 */
package org.melrevia.common.algorithm.hash;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consistent hashing: 一致性hash算法实现；
 *  1.对于加入和离开节点只影响哈希环中相邻的节点，对其他节点无影响；
 *  2.当服务器集合发生变化时，只有少量的key的分片会发生变化；
 *  3.引入虚拟服务器节点(Virtual node)，减轻hot spot问题，保证load balance；
 *  4.引入权重的概念，权重大的服务器获取更多的请求；
 *
 * @param <T>
 */
public class ConsistentHashingShard<T>
{

    private static Logger logger = LoggerFactory.getLogger(ConsistentHashingShard.class);

    /**
     * Every hash uses this seed, so instances that must place keys alike need the same seed.
     */
    private final static int DEFAULT_SEED = 0x1234ABCD;

    private final static int DEFAULT_VIRTUAL_NODE_NUM = 100;

    private final static String VIRTUAL_NODE_PREFIX = "VN";

    private int virtualNodeNum;

    private int seed;

    /** 虚拟服务器节点集合 */
    private SortedMap<Integer, WeightedShard<T>> virtualNodeMap;

    public ConsistentHashingShard(List<WeightedShard<T>> realNodes)
    {
        this(realNodes, DEFAULT_SEED, DEFAULT_VIRTUAL_NODE_NUM);
    }

    public ConsistentHashingShard(List<WeightedShard<T>> realNodes, int seed)
    {
        this(realNodes, seed, DEFAULT_VIRTUAL_NODE_NUM);
    }

    public ConsistentHashingShard(List<WeightedShard<T>> realNodes, int seed, int virtualNodeNum)
    {
        this.seed = seed;
        this.virtualNodeNum = virtualNodeNum;
        this.virtualNodeMap = new TreeMap<>();
        initVirtualNode(realNodes);
    }

    private void initVirtualNode(List<WeightedShard<T>> realNodes)
    {
        // A null or empty list fails here with IllegalArgumentException.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(realNodes));

        // 默认情况下，每个真实节点有virtualNodeNum个虚拟节点
        // 如果真实节点指定了权重，那么需要根据weight值来决定创建多少个虚拟节点；
        for (WeightedShard<T> weightedShard : realNodes) {
            // Weight 3 with the default 100 gives 300 virtual nodes, three times as many as a
            // weight-1 server.
            int nodeNum = this.virtualNodeNum * weightedShard.getWeight();
            for (int n = 0; n < nodeNum; n++) {
                String virtualName = getVirtualName(weightedShard.getServer(), n);
                int hash = hash(virtualName);
                // On a hash collision, put keeps the shard added last for that ring position.
                this.virtualNodeMap.put(hash, weightedShard);
            }
        }
    }

    public String getVirtualName(T t, int n)
    {
        return new StringBuilder().append(t.toString()).append(":").append(VIRTUAL_NODE_PREFIX).append(n).toString();
    }

    /**
     * With ring hashes 10, 50 and 90, a key hashing to 60 gets the server at 90, and one hashing
     * to 95 finds an empty tail map and wraps to the server at 10.
     */
    public T getShardInfo(String key)
    {
        SortedMap<Integer, WeightedShard<T>> tailMap = this.virtualNodeMap.tailMap(hash(key));
        if (0 == tailMap.size()) {
            return this.virtualNodeMap.get(this.virtualNodeMap.firstKey()).getServer();
        }
        else {
            return tailMap.get(tailMap.firstKey()).getServer();
        }
    }

    public int hash(String key)
    {
        // getBytes uses the platform default charset, so non-ASCII keys can hash differently under
        // another default.
        return hash(ByteBuffer.wrap(key.getBytes()), seed);
    }

    /**
     * Mixes four little-endian bytes at a time into h, folds in any 1 to 3 leftover bytes, then
     * scrambles h with shifts and multiplies; a 6-byte key gives one block and a 2-byte tail.
     */
    private int hash(ByteBuffer buf, int seed)
    {
        // save byte order for later restoration
        ByteOrder byteOrder = buf.order();
        buf.order(ByteOrder.LITTLE_ENDIAN);

        int m = 0x5bd1e995;
        int r = 24;

        int h = seed ^ buf.remaining();

        int k;
        while (buf.remaining() >= 4) {
            k = buf.getInt();

            k *= m;
            k ^= k >>> r;
            k *= m;

            h *= m;
            h ^= k;
        }

        if (buf.remaining() > 0) {
            ByteBuffer finish = ByteBuffer.allocate(4).order(
                    ByteOrder.LITTLE_ENDIAN);
            // for big-endian version, do this first:
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                // On big-endian platforms the tail bytes land at the end of the word instead of
                // the start, so hashes of keys whose length is not a multiple of 4 depend on
                // native byte order.
                finish.position(4 - buf.remaining());
            }
            // put drains the leftover bytes from buf, and rewind lets getInt read the word from
            // position 0.
            finish.put(buf).rewind();
            h ^= finish.getInt();
            h *= m;
        }

        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;

        buf.order(byteOrder);
        // Math.abs turns negatives positive, except Integer.MIN_VALUE, which it leaves negative.
        if (h < 0) {
            h = Math.abs(h);
        }
        return h;
    }

}
