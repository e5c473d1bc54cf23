/*
 * Builds a Druid-backed routing DataSource when the multiDataSource property is enabled: a master
 * pool as the default target and one pool per configured slave. All pools share the same proxy
 * filters. The log, wall and stat filters are defaults that a user bean of the same type replaces,
 * and Spring injects whatever Filter beans exist into dataSource. The routing DataSource backs the
 * transaction manager. An advisor on DataSourceRouter-annotated methods runs a routing interceptor
 * ahead of the transaction advice, and a JVM shutdown hook closes the slave and master pools.
 */
package org.melrevia.starter.datasource.druid;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.filter.logging.Slf4jLogFilter;
import com.alibaba.druid.filter.stat.StatFilter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.wall.WallConfig;
import com.alibaba.druid.wall.WallFilter;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.melrevia.common.algorithm.weighted.WeightedServer;
import org.melrevia.data.access.datasource.AbstractRoutingDataSourceAdapter;
import org.melrevia.data.access.datasource.DataSourceRouterMethodInterceptor;
import org.melrevia.data.access.datasource.DynamicRoutingDataSource;
import org.melrevia.data.access.datasource.WeightedRoutingDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Druid 数据源配置
 */
@Configuration
@EnableConfigurationProperties(DataSourceProperties.class)
@EnableTransactionManagement(proxyTargetClass = true, order = Ordered.LOWEST_PRECEDENCE)
@ConditionalOnProperty(prefix = "melrevia.autoconfig.multiDataSource", value = {"enabled"}, havingValue = "true")
public class DruidDataSourceAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(DruidDataSourceAutoConfiguration.class);

    // Bound configuration read by every bean method and by newDruidDataSource; pool tuning comes
    // from here, not from the per-node JdbcConfig.
    private final DataSourceProperties dsProperties;

    public DruidDataSourceAutoConfiguration(DataSourceProperties dsProperties) {
        this.dsProperties = dsProperties;
    }

    /**
     * 自定义slf4j logging
     *
     * @return Slf4jLogFilter
     */
    @Bean
    @ConditionalOnMissingBean
    public Slf4jLogFilter logFilter() {
        Slf4jLogFilter logFilter = new Slf4jLogFilter();
        // Executable SQL logging and result-set logging are both switched by properties.
        logFilter.setStatementExecutableSqlLogEnable(dsProperties.isLogSql());
        logFilter.setResultSetLogEnabled(dsProperties.isLogResultSet());
        logger.info("未找到自定义的 LogFilter 使用默认的 [com.alibaba.druid.filter.logging.Slf4jLogFilter]");
        return logFilter;
    }

    /**
     * 自定义 wall-filter 防止SQL注入
     *
     * @return Filter
     */
    @Bean
    @ConditionalOnMissingBean
    public WallFilter wallFilter() {
        WallFilter wallFilter = new WallFilter();
        wallFilter.setDbType(dsProperties.getDbType());
        // With throwException false, a violation is logged and the statement still runs, so this
        // filter reports rather than blocks.
        wallFilter.setLogViolation(true);
        wallFilter.setThrowException(false);
        WallConfig wallConfig = new WallConfig();
        // Multi-statement SQL is allowed and strict syntax checking is off, while DELETE and
        // UPDATE without a WHERE clause are checked.
        wallConfig.setMultiStatementAllow(true);
        wallConfig.setStrictSyntaxCheck(false);
        wallConfig.setDeleteWhereNoneCheck(true);
        wallConfig.setUpdateWhereNoneCheck(true);
        wallFilter.setConfig(wallConfig);
        logger.info("未找到自定义的 WallFilter 使用默认的 [com.alibaba.druid.wall.WallFilter]");
        return wallFilter;
    }

    /**
     * 自定义 监控平台
     *
     * @return StatFilter
     */
    @Bean
    @ConditionalOnMissingBean
    public StatFilter statFilter() {
        StatFilter statFilter = new StatFilter();
        // slowSqlMillis is the threshold for slow-SQL logging; mergeSql groups statements that
        // differ only in literal values in the collected stats.
        statFilter.setLogSlowSql(dsProperties.isLogSlowSql());
        statFilter.setMergeSql(dsProperties.isMergeSql());
        statFilter.setSlowSqlMillis(dsProperties.getSlowSqlMillis());
        logger.info("未找到自定义的 StatFilter 使用默认的 [com.alibaba.druid.filter.stat.StatFilter]");
        return statFilter;
    }

    // The filters list holds every Filter bean in the context, normally the three above, and the
    // same instances are attached to every pool.
    @Bean
    public DataSource dataSource(List<Filter> filters) throws SQLException {
        Map<Object, Object> targetDataSources = Maps.newHashMap();
        List<DataSourceProperties.JdbcConfig> slaves = dsProperties.getSlaves();
        // An empty slave list leaves the master as the only target; a null list fails here with
        // NullPointerException.
        for (DataSourceProperties.JdbcConfig slave : slaves) {
            // Under WEIGHT the key carries name and weight, e.g. slave s1 with weight 3 becomes
            // WeightedServer(s1, 3); otherwise the bare name is the key, and a repeated name
            // overwrites the earlier pool in the map.
            Object key = dsProperties.getRouterType() == RouterType.WEIGHT ? new WeightedServer(slave.getName(), slave.getWeight()) : slave.getName();
            targetDataSources.put(key, newDruidDataSource(slave, filters));
        }
        // The router class must match the key type chosen above, so both follow the same
        // routerType check.
        AbstractRoutingDataSourceAdapter routingDataSource = dsProperties.getRouterType() == RouterType.WEIGHT ? new WeightedRoutingDataSource() : new DynamicRoutingDataSource();
        // The master pool is built after all slaves, so a slave whose init fails stops startup
        // before the master exists.
        routingDataSource.setDefaultTargetDataSource(newDruidDataSource(dsProperties.getMaster(), filters));
        routingDataSource.setTargetDataSources(targetDataSources);

        // The hook runs at JVM shutdown, outside the Spring context lifecycle, and closes the
        // pools it reads back from the router.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            List<DruidDataSource> druidDataSources = routingDataSource.getTargetDataSources();
            // The master is appended so it is closed together with the slaves.
            druidDataSources.add(routingDataSource.getDefaultTargetDataSource());
            druidDataSources.forEach(DruidDataSource::close);
            logger.info("关闭 MultiDataSource 数据源完成");
        }));
        logger.info("Melrevia 自动配置 MultiDataSource 创建 [DataSource] 完成，路由类型：{}", dsProperties.getRouterType());
        return routingDataSource;
    }

    /**
     * 使用自定义 DataSourceRouterMethodInterceptor 处理多数据源路由
     *
     * @return Advisor
     */
    @Bean
    public Advisor dataSourceRouterMethodInterceptor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Only methods carrying the DataSourceRouter annotation are intercepted.
        pointcut.setExpression("@annotation(org.melrevia.data.access.datasource.DataSourceRouter)");
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(pointcut, new DataSourceRouterMethodInterceptor());
        // Integer.MIN_VALUE gives this advisor the highest precedence. The transaction advice is
        // enabled at LOWEST_PRECEDENCE, so the routing interceptor is entered before the
        // transaction interceptor on the same call.
        advisor.setOrder(Integer.MIN_VALUE);
        logger.info("使用 RouterMethodInterceptor 类型 [org.melrevia.data.access.datasource.DataSourceRouterMethodInterceptor]");
        return advisor;
    }

    /**
     * 自定义 DataSourceTransactionManager
     *
     * @return DataSourceTransactionManager
     */
    @Bean
    @ConditionalOnMissingBean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // Transactions are bound to the routing DataSource bean rather than to a single pool; a
        // user-defined PlatformTransactionManager replaces this one.
        logger.info("未找到自定义的 TransactionManager 使用默认的 [org.springframework.jdbc.datasource.DataSourceTransactionManager]");
        return new DataSourceTransactionManager(dataSource);
    }

    // URL, user and password come from the per-node config, while the driver and all pool tuning
    // are shared by master and slaves. init() opens the pool eagerly, so bad credentials or an
    // unreachable database surface as SQLException during bean creation.
    private DruidDataSource newDruidDataSource(DataSourceProperties.JdbcConfig jdbcConfig, List<Filter> filters) throws SQLException {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl(jdbcConfig.getJdbcUrl());
        dataSource.setUsername(jdbcConfig.getUser());
        dataSource.setPassword(jdbcConfig.getPassword());
        dataSource.setDriverClassName(dsProperties.getDriverClass());
        dataSource.setRemoveAbandoned(dsProperties.isRemoveAbandoned());
        dataSource.setRemoveAbandonedTimeoutMillis(dsProperties.getRemoveAbandonedTimeoutMillis());
        dataSource.setDefaultAutoCommit(dsProperties.isDefaultAutoCommit());
        dataSource.setInitialSize(dsProperties.getInitialSize());
        dataSource.setMinIdle(dsProperties.getMinIdle());
        dataSource.setMaxActive(dsProperties.getMaxActive());
        dataSource.setMaxWait(dsProperties.getMaxWait());
        dataSource.setTimeBetweenEvictionRunsMillis(dsProperties.getTimeBetweenEvictionRunsMillis());
        dataSource.setMinEvictableIdleTimeMillis(dsProperties.getMinEvictableIdleTimeMillis());
        dataSource.setValidationQuery(dsProperties.getValidationQuery());
        dataSource.setTestOnBorrow(dsProperties.isTestOnBorrow());
        dataSource.setTestOnReturn(dsProperties.isTestOnReturn());
        dataSource.setTestWhileIdle(dsProperties.isTestWhileIdle());
        dataSource.setMaxOpenPreparedStatements(dsProperties.getMaxOpenPreparedStatements());
        dataSource.setConnectProperties(dsProperties.getConnectionProperties());
        dataSource.setProxyFilters(filters);
        dataSource.init();
        return dataSource;
    }
}
