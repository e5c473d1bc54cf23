package org.melrevia.data.access.datasource;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @package org.melrevia.data.access.datasource
 * @file DynamicRoutingDataSource.java
 * @desc 继承 Spring AbstractRoutingDataSource 实现主从数据库路由
 *       1. 写请求通过路由设置为 MASTER 走主库, 读请求走从库
 *       2. 从库按名称随机选取
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSourceAdapter {

    private final static Logger logger = LoggerFactory.getLogger(DynamicRoutingDataSource.class);

    private List<Object> slaveNames;

    /**
     * Only the lookup key "SLAVE" picks a slave name at random. Any other key, null included,
     * returns null, so the master serves it.
     */
    @Override
    protected Object determineCurrentLookupKey() {
        Object slaveName = null;
        if ("SLAVE".equals(DataSourceLookupKeyHolder.getLookupKey()) && !this.slaveNames.isEmpty()) {
            slaveName = this.slaveNames.get(ThreadLocalRandom.current().nextInt(this.slaveNames.size()));
        }

        logger.info("Determine target DataSource for current lookup key [{}]",
            Objects.isNull(slaveName) ? "Default Master" : slaveName);

        return slaveName;
    }

    @Override
    protected void parseTargetDataSources(Map targetDataSources) {
        this.slaveNames = Lists.newArrayList(targetDataSources.keySet());
    }
}
