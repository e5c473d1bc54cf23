/*
 * Spring Boot fills this bean from keys under its prefix, written in kebab case. For example,
 * melrevia.autoconfig.multi-data-source.slow-sql-millis=5000 sets slowSqlMillis to 5000. Each
 * connection is a nested JdbcConfig, and the remaining fields are plain values whose defaults are
 * fixed at declaration, so an omitted key keeps its default. slaves and connectionProperties start
 * empty rather than null, while master, driverClass, dbType and validationQuery stay null until
 * set.
 */
package org.melrevia.starter.datasource.druid;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Druid 多数据源配置项: 主库与从库各自的连接, 其余设置为所有连接池共用。
 * The prefix is the canonical form of melrevia.autoconfig.multiDataSource, which Spring Boot
 * requires here; both spellings bind the same properties.
 */
@ConfigurationProperties(prefix = "melrevia.autoconfig.multi-data-source")
public class DataSourceProperties {

    /** JDBC 驱动类 */
    private String driverClass;

    /** 数据库类型, 供 wall-filter 使用 */
    private String dbType;

    /** 从库路由方式 */
    private RouterType routerType = RouterType.WEIGHT;

    /** 主库 */
    private JdbcConfig master;

    /** 从库 */
    private List<JdbcConfig> slaves = Lists.newArrayList();

    /**
     * Off unless set; logSql and logResultSet are independent switches.
     */
    private boolean logSql;

    private boolean logResultSet;

    /**
     * On by default, unlike the other logging switches.
     */
    private boolean logSlowSql = true;

    private boolean mergeSql;

    /**
     * In milliseconds, so the default 3000 is three seconds.
     */
    private long slowSqlMillis = 3000;

    private boolean removeAbandoned;

    /**
     * In milliseconds, so 300000 is five minutes.
     */
    private long removeAbandonedTimeoutMillis = 300000;

    private boolean defaultAutoCommit = true;

    /**
     * initialSize and minIdle default to 0, and maxActive to 8.
     */
    private int initialSize;

    private int minIdle;

    private int maxActive = 8;

    /**
     * Defaults to -1.
     */
    private long maxWait = -1;

    /**
     * In milliseconds, so 60000 is one minute.
     */
    private long timeBetweenEvictionRunsMillis = 60000;

    /**
     * In milliseconds, so 1800000 is thirty minutes.
     */
    private long minEvictableIdleTimeMillis = 1800000;

    /**
     * No default; stays null unless configured.
     */
    private String validationQuery;

    /**
     * testOnBorrow and testOnReturn are off by default, and testWhileIdle is on.
     */
    private boolean testOnBorrow;

    private boolean testOnReturn;

    private boolean testWhileIdle = true;

    /**
     * Defaults to -1.
     */
    private int maxOpenPreparedStatements = -1;

    /**
     * Created empty at construction, so getConnectionProperties returns a usable object even when
     * nothing is bound. Entries bind as connection-properties.<key>=<value>.
     */
    private Properties connectionProperties = new Properties();

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * WEIGHT unless router-type is given.
     */
    public RouterType getRouterType() {
        return routerType;
    }

    public void setRouterType(RouterType routerType) {
        this.routerType = routerType;
    }

    /**
     * Has no default object, so this returns null when no master.* key is bound.
     */
    public JdbcConfig getMaster() {
        return master;
    }

    public void setMaster(JdbcConfig master) {
        this.master = master;
    }

    /**
     * Returns the live list, so changes made through it reach this bean.
     */
    public List<JdbcConfig> getSlaves() {
        return slaves;
    }

    public void setSlaves(List<JdbcConfig> slaves) {
        this.slaves = slaves;
    }

    public boolean isLogSql() {
        return logSql;
    }

    public void setLogSql(boolean logSql) {
        this.logSql = logSql;
    }

    public boolean isLogResultSet() {
        return logResultSet;
    }

    public void setLogResultSet(boolean logResultSet) {
        this.logResultSet = logResultSet;
    }

    public boolean isLogSlowSql() {
        return logSlowSql;
    }

    public void setLogSlowSql(boolean logSlowSql) {
        this.logSlowSql = logSlowSql;
    }

    public boolean isMergeSql() {
        return mergeSql;
    }

    public void setMergeSql(boolean mergeSql) {
        this.mergeSql = mergeSql;
    }

    public long getSlowSqlMillis() {
        return slowSqlMillis;
    }

    public void setSlowSqlMillis(long slowSqlMillis) {
        this.slowSqlMillis = slowSqlMillis;
    }

    public boolean isRemoveAbandoned() {
        return removeAbandoned;
    }

    public void setRemoveAbandoned(boolean removeAbandoned) {
        this.removeAbandoned = removeAbandoned;
    }

    public long getRemoveAbandonedTimeoutMillis() {
        return removeAbandonedTimeoutMillis;
    }

    public void setRemoveAbandonedTimeoutMillis(long removeAbandonedTimeoutMillis) {
        this.removeAbandonedTimeoutMillis = removeAbandonedTimeoutMillis;
    }

    public boolean isDefaultAutoCommit() {
        return defaultAutoCommit;
    }

    public void setDefaultAutoCommit(boolean defaultAutoCommit) {
        this.defaultAutoCommit = defaultAutoCommit;
    }

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public int getMaxOpenPreparedStatements() {
        return maxOpenPreparedStatements;
    }

    public void setMaxOpenPreparedStatements(int maxOpenPreparedStatements) {
        this.maxOpenPreparedStatements = maxOpenPreparedStatements;
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public void setConnectionProperties(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    /**
     * Settings of one connection, used for master and for each slaves element. List entries bind
     * by index: slaves[0].name=s1 and slaves[0].jdbc-url set the first slave.
     */
    public static class JdbcConfig {

        /** 名称, 从库的路由键 */
        private String name;

        /** WEIGHT 路由的权重 */
        private int weight = 1;

        /**
         * No default; jdbcUrl, user and password stay null unless set.
         */
        private String jdbcUrl;

        private String user;

        private String password;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getJdbcUrl() {
            return jdbcUrl;
        }

        public void setJdbcUrl(String jdbcUrl) {
            this.jdbcUrl = jdbcUrl;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
