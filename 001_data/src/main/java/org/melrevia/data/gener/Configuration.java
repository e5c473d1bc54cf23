/*
 * Turns command-line arguments of the form name=value into bean properties by reflection, holding
 * the JDBC connection settings, target packages and output paths. Each argument is split once at
 * '=', both halves are trimmed, and the name must match one of the setters below. Any property not
 * given stays null.
 */
package org.melrevia.data.gener;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

public final class Configuration {

    /**
     * The %s is filled with the whole offending argument.
     */
    private static final String INVALID_ENTRY_MESSAGE = "Chunk [%s] is not a valid argument";

    private static final int SPLIT_MAX = 2;

    private String buildPath;

    private String jdbcDriver;
    private String jdbcUrl;
    private String jdbcUser;
    private String jdbcPassword;

    private String entityPackage;
    private String entityPath;

    private String repositoryPackage;
    private String repositoryPath;

    private String mapperPath;

    /**
     * Stored exactly as given after trimming; this class does not split it.
     */
    private String tableList;

    public Configuration(String[] args) {
        try {
            // An empty array leaves every field null; a null array throws NullPointerException.
            for (String argument : args) {
                // StringUtils.split drops empty tokens, so "name=" or "=value" yields one chunk
                // and fails the check below with an IllegalArgumentException.
                String[] results = StringUtils.split(argument, "=", SPLIT_MAX);
                Preconditions.checkArgument(results.length == SPLIT_MAX, INVALID_ENTRY_MESSAGE, argument);
                Iterator<String> entryFields = Lists.newArrayList(results).iterator();
                Preconditions.checkArgument(entryFields.hasNext(), INVALID_ENTRY_MESSAGE, argument);
                String name = StringUtils.trim(entryFields.next());
                Preconditions.checkArgument(entryFields.hasNext(), INVALID_ENTRY_MESSAGE, argument);
                String value = StringUtils.trim(entryFields.next());
                // An unknown name has no setter and raises NoSuchMethodException, which is
                // rethrown unchecked. Arguments are applied in order, and the first failure stops
                // the loop.
                PropertyUtils.setProperty(this, name, value);
            }
        }
        catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBuildPath() {
        return buildPath;
    }

    public void setBuildPath(String buildPath) {
        this.buildPath = buildPath;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getJdbcUser() {
        return jdbcUser;
    }

    public void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getEntityPackage() {
        return entityPackage;
    }

    public void setEntityPackage(String entityPackage) {
        this.entityPackage = entityPackage;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getRepositoryPackage() {
        return repositoryPackage;
    }

    public void setRepositoryPackage(String repositoryPackage) {
        this.repositoryPackage = repositoryPackage;
    }

    public String getRepositoryPath() {
        return repositoryPath;
    }

    public void setRepositoryPath(String repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    public String getMapperPath() {
        return mapperPath;
    }

    public void setMapperPath(String mapperPath) {
        this.mapperPath = mapperPath;
    }

    public String getTableList() {
        return tableList;
    }

    public void setTableList(String tableList) {
        this.tableList = tableList;
    }
}
