/*
 * Maps each generic data operation to a statement id and builds qualified MyBatis statement names
 * of the form "<SimpleName>Mapper.<id>". The instance getQuery uses the constant's own id, while
 * the static overload takes any id under the same mapper namespace.
 */
package org.melrevia.data.access.mybatis;

import org.melrevia.common.util.TextUtils;

/**
 * @package org.melrevia.data.access.mybatis
 * @file Query.java
 * @desc 通用 SQL 枚举定义
 */
public enum Query {

    FIND("findDao"), 
    
    COUNT("countDao"), 

    LIMIT("limitDao"), 

    PAGE("pageDao"), 

    FIND_BY_CRITERIA("findByCriteriaDao"), 

    COUNT_BY_CRITERIA("countByCriteriaDao"), 

    SAVE("saveDao"), 

    DELETE("deleteDao"), 

    UPDATE("updateDao"); 

    private final String name;

    private Query(String name) {
        this.name = name;
    }

    public String value() { return this.name; }

    /**
     * With TextUtils.concat joining its arguments, FIND for a class named User gives
     * "UserMapper.findDao"; only the simple name is used, so same-named classes in different
     * packages share a namespace.
     */
    public String getQuery(Class<?> clazz) {
        String clazzMapper = mapperName(clazz.getSimpleName());
        StringBuffer mapperQueryName = new StringBuffer(clazzMapper);
        mapperQueryName.append(".");
        mapperQueryName.append(value());

        return mapperQueryName.toString();
    }

    public static String getQuery(Class<?> clazz, String query) {
        String clazzMapper = mapperName(clazz.getSimpleName());
        StringBuffer mapperQueryName = new StringBuffer(clazzMapper);
        mapperQueryName.append(".");
        // StringBuffer appends a null query as the text "null".
        mapperQueryName.append(query);

        return mapperQueryName.toString();
    }

    /**
     * Shared by every name built here; changing it renames all statement ids.
     */
    public static String getSuffix() {
        return "Mapper";
    }

    private static String mapperName(String clazz) {
        return TextUtils.concat(clazz, getSuffix());
    }
}
