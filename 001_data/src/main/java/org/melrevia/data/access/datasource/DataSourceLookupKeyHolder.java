/*
 * Holds one routing key per thread. DataSourceRouterMethodInterceptor sets and restores it, and
 * DynamicRoutingDataSource reads it when choosing a pool.
 */
package org.melrevia.data.access.datasource;

/**
 * @package org.melrevia.data.access.datasource
 * @file DataSourceLookupKeyHolder.java
 * @desc 当前线程的数据源路由键
 */
public final class DataSourceLookupKeyHolder {

    private static final ThreadLocal<String> lookupKeyHolder = new ThreadLocal<>();

    private DataSourceLookupKeyHolder() {
    }

    public static String getLookupKey() {
        return lookupKeyHolder.get();
    }

    public static void setLookupKey(String lookupKey) {
        lookupKeyHolder.set(lookupKey);
    }
}
