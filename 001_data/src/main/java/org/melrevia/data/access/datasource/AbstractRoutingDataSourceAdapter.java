/*
 * Keeps the same target map and default that it passes to Spring's AbstractRoutingDataSource, so
 * callers can read them back through typed getters. Each time targets are set, the map goes first
 * to the parent, then to the field, then to the subclass hook parseTargetDataSources, which
 * DynamicRoutingDataSource uses to collect its slave names.
 */
package org.melrevia.data.access.datasource;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @package org.melrevia.data.access.datasource
 * @file AbstractRoutingDataSourceAdapter.java
 * @desc 路由数据源适配: 目标数据源交由子类解析路由, 并提供目标数据源与默认数据源的访问
 */
public abstract class AbstractRoutingDataSourceAdapter extends AbstractRoutingDataSource {

    private Map<Object, Object> targetDataSources;

    private Object defaultTargetDataSource;

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        super.setTargetDataSources(targetDataSources);
        this.targetDataSources = targetDataSources;
        // Runs last, so a hook that calls getTargetDataSources already sees the new map.
        parseTargetDataSources(targetDataSources);
    }

    @Override
    public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
        super.setDefaultTargetDataSource(defaultTargetDataSource);
        this.defaultTargetDataSource = defaultTargetDataSource;
    }

    /**
     * The target pools, in a new mutable list.
     */
    @SuppressWarnings("unchecked")
    public <T extends DataSource> List<T> getTargetDataSources() {
        // Elements are not checked here; a value that is not a T fails only when the caller reads
        // it.
        return Lists.newArrayList((Iterable<T>) (Iterable<?>) targetDataSources.values());
    }

    @SuppressWarnings("unchecked")
    public <T extends DataSource> T getDefaultTargetDataSource() {
        // The cast checks only for DataSource here; a wrong subtype fails later, where the caller
        // uses it as T.
        return (T) defaultTargetDataSource;
    }

    protected abstract void parseTargetDataSources(Map targetDataSources);
}
