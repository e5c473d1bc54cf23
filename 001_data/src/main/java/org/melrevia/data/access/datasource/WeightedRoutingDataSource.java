/*
 * Chooses the data source for each call. When the thread's lookup key holder says "SLAVE", the
 * next server from a weighted round-robin router becomes the lookup key; otherwise null is
 * returned and logged as the default master. The router is built from the target map's keys in
 * parseTargetDataSources, so that must run before any lookup.
 */
package org.melrevia.data.access.datasource;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.melrevia.common.algorithm.weighted.WeightedRouter;
import org.melrevia.common.algorithm.weighted.WeightedServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @package org.melrevia.data.access.datasource
 * @file WeightedRoutingDataSource.java
 * @desc 继承 Spring AbstractRoutingDataSource 实现主从数据库路由
 *       1. 写请求通过路由设置为 MASTER 走主库, 读请求走从库
 *       2. 从库采用WRR算法实现负载均衡
 */
public class WeightedRoutingDataSource extends AbstractRoutingDataSourceAdapter {

    private final static Logger logger = LoggerFactory.getLogger(WeightedRoutingDataSource.class);

    /**
     * Set only in parseTargetDataSources; it stays null until then, and the SLAVE path
     * dereferences it.
     */
    private WeightedRouter weightedRouter;

    @Override
    protected Object determineCurrentLookupKey() {
        WeightedServer weightedServer = null;
        // The literal comes first in the comparison, so a null key from the holder takes the
        // master path without error.
        String currentLookupKey = DataSourceLookupKeyHolder.getLookupKey();
        if ("SLAVE".equals(currentLookupKey)) {
            weightedServer = this.weightedRouter.next();
        }

        logger.info("Determine target DataSource for current lookup key [{}]", 
            Objects.isNull(weightedServer) ? "Default Master" : weightedServer);

        return weightedServer;
    }

    @Override
    protected void parseTargetDataSources(Map targetDataSources) {
        // Each key of the target map is expected to be a WeightedServer; the cast is unchecked, so
        // element types are not verified here.
        this.weightedRouter = new WeightedRouter(
            (List<WeightedServer>) targetDataSources.keySet().stream().collect(Collectors.toList()));
    }
}
