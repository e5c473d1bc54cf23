/*
 * Picks servers by smooth weighted round robin under the instance lock. Each next call adds every
 * server's effective weight to its current weight, picks the highest current weight, then
 * subtracts the round's total from the winner. Over a cycle, each server is picked in proportion
 * to its weight. reset and removeAll act on the same list.
 */
package org.melrevia.common.algorithm.weighted;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Nginx 的 WRR(Weighted Round Robin) 加权轮询算法实现。
 *
 */
public final class WeightedRouter
{

    private static Logger logger = LoggerFactory.getLogger(WeightedRouter.class);

    private final List<WeightedServer> weightedServers;

    public WeightedRouter(List<WeightedServer> servers)
    {
        Preconditions.checkArgument(!CollectionUtils.isEmpty(servers));
        // Copies the list but not the servers, so the router updates the weight counters on the
        // caller's WeightedServer objects.
        this.weightedServers = Lists.newArrayList(servers.iterator());
    }

    /**
     * 获取下一个server，并更新current_weight
     * @return 返回下一个具有最大current_weight的server
     */
    public synchronized WeightedServer next()
    {
        if (this.weightedServers.isEmpty()) {
            throw new RuntimeException("Not found any weighted server");
        }

        // A single server is returned without touching its weights.
        if (1 == this.weightedServers.size()) {
            return this.weightedServers.get(0);
        }

        return nextWeighted();
    }

    /**
     * 设置所有的effective_weight等于其weight并且设置current_weight = 0
     */
    public synchronized void reset()
    {
        this.weightedServers.forEach(server -> {
            server.setEffectiveWeight(server.getWeight());
            server.setCurrentWeight(0);
        });
    }

    public synchronized void removeAll()
    {
        this.weightedServers.clear();
    }

    /**
     * Weights a=5, b=1, c=1 give a, a, b, a, c, a, a over seven calls, after which every current
     * weight is back to 0.
     */
    private WeightedServer nextWeighted()
    {
        int total = 0;
        WeightedServer bestServer = null;

        for (WeightedServer server : this.weightedServers) {
            int effectiveWeight = server.getEffectiveWeight();

            // 累加 current_weight += effective_weight
            int currentWeight = server.addAndGetCurrentWeight(effectiveWeight);

            // 累计 effective_weight 的总和
            total += effectiveWeight;

            // effective_weight 小于 weight 时每次加1，逐步恢复到 weight
            if (effectiveWeight < server.getWeight()) {
                // A lowered effective weight rises by one per call until it reaches weight again.
                server.addAndGetEffectiveWeight(1);
            }

            // 选择 current_weight 最大的服务器
            if (null == bestServer || currentWeight > bestServer.getCurrentWeight()) {
                bestServer = server;
            }
        }
        if (null == bestServer) {
            throw new RuntimeException("Not match any weighted server");
        }

        // current_weight - 权重值总和
        bestServer.addAndGetCurrentWeight(-total);

        return bestServer;
    }

}
