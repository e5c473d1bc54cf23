package org.melrevia.data.access.mybatis.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.melrevia.data.access.mybatis.CriteriaExample;
import org.melrevia.data.access.mybatis.Limit;
import org.melrevia.data.access.mybatis.Pageable;
import org.melrevia.data.access.mybatis.Query;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @package org.melrevia.data.access.mybatis.repository
* @file RepositoryTemplate.java
* @desc repository template build 
*/
public class RepositoryTemplate<T> {

	protected static final Logger logger = LoggerFactory.getLogger(RepositoryTemplate.class);

	/** MyBatis BatchModel SqlSession */
    private static volatile SqlSession batchTemplate;

    /** MyBatis ReuseModel SqlSession */
    private static volatile SqlSession reuseTemplate;

    /** Dao/Repository specify Class */
    private Class<T> typeClazz;

    /** MyBatis SqlSessionFactory */
    private SqlSessionFactory sqlSessionFactory;

	/**
	 * typeClazz names the mapper namespace only for methods that take no T argument.
	 */
	protected RepositoryTemplate(SqlSessionFactory sqlSessionFactory, Class<T> typeClazz) {
        this.sqlSessionFactory = sqlSessionFactory;
        this.typeClazz = typeClazz;
	}

	/**
     * @desc find one data with specify object param
     */
    public <E> E selectOne (T t) {
        return selectOne(t, Query.FIND.value());
    }

    /**
     * @desc find one data with specify object param and query name
     */
    public <E> E selectOne (T t, String queryName) {
        return selectOne(t, queryName, Maps.<String, Object>newHashMap());
    }

    /**
     * @desc find one data with specify object param and query name, and merge Map into param to query
     */
    public <E> E selectOne (T t, String queryName, Map<String, Object> paramsMap) {
        // The namespace comes from t's runtime class, so a subclass instance is routed to its own
        // mapper, not to typeClazz's.
        return getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName), mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc find one data with specify object param and map param to query
     */
    public <E> E selectOne (T t, Map<String, Object> paramsMap) {
        return getSqlSession().selectOne(Query.FIND.getQuery(t.getClass()), mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc find one data with specify query name
     */
    public <E> E selectOne (String queryName) {
        return getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), Maps.<String, Object>newHashMap());
    }

    /**
     * @desc find one data with specify query name and param
     */
    public <E> E selectOne (String queryName, Object parameter) {
        // A non-Map parameter, such as a CriteriaExample, reaches MyBatis as its property map
        // rather than as the object itself.
        return getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), mergeParameters(parameter, Maps.<String, Object>newHashMap(), false));
    }

    /**
     * @desc find one data with specify criteria param
     */
    public <E> E selectOne (CriteriaExample criteriaExample) {
        return selectOne(Query.FIND_BY_CRITERIA.value(), criteriaExample);
    }

    /**
     * @desc find list data with specify object param
     */
    public <E> List<E> selectList (T t) {
        return selectList(t, Query.FIND.value());
    }

    /**
     * @desc find list data with specify object param and map param to query
     */
    public <E> List<E> selectList (T t, Map<String, Object> paramsMap) {
        return getSqlSession().selectList(Query.FIND.getQuery(t.getClass()), mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc find list data with specify query name, object and map param to query
     */
    public <E> List<E> selectList (T t, String queryName, Map<String, Object> paramsMap) {
        return getSqlSession().selectList(Query.getQuery(t.getClass(), queryName), mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc find list data with specify query name and param
     */
    public <E> List<E> selectList (String queryName, Map<String, Object> paramsMap) {
        // paramsMap is passed through unmerged. The variants without a parameter pass a fresh
        // empty map.
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName), paramsMap);
    }

    public <E> List<E> selectList (String queryName, Object parameter) {
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName), mergeParameters(parameter, Maps.<String, Object>newHashMap(), false));
    }

    /**
     * @desc find list data with specify query name
     */
    public <E> List<E> selectList (String queryName) {
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName), Maps.<String, Object>newHashMap());
    }

    /**
     * @desc find list data with specify object param and query name
     */
    public <E> List<E> selectList (T t, String queryName) {
        return selectList(t, queryName, Maps.<String, Object>newHashMap());
    }

    /**
     * @desc find list data with specify criteria param
     */
    public <E> List<E> selectList (CriteriaExample criteriaExample) {
        return selectList(Query.FIND_BY_CRITERIA.value(), criteriaExample);
    }

    /**
     * @desc count records of table
     */
    public int selectCount (T t, String queryName, Map<String, Object> paramsMap) {
        // The result is cast to Integer and unboxed. A null result throws NullPointerException,
        // and a Long result throws ClassCastException.
        return (int) getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName), mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc count records of table
     */
    public int selectCount (String queryName, Object parameter) {
        return (int) getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), 
            mergeParameters(parameter, Maps.<String, Object>newHashMap(), false));
    }

    /**
     * @desc count records of table
     */
    public int selectCount (String queryName) {
        return (int) getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), Maps.<String, Object>newHashMap());
    }

    /**
     * @desc count records of table
     */
    public int selectCount (T t, String queryName) {
        return (int) getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName), 
            mergeParameters(t, Maps.<String, Object>newHashMap(), false));
    }

    /**
     * @desc count records of table
     */
    public int selectCount (T t, Map<String, Object> paramsMap) {
        return (int) getSqlSession().selectOne(Query.COUNT.getQuery(t.getClass()), 
            mergeParameters(t, paramsMap, false));
    }

    /**
     * @desc count records of table
     */
    public int selectCount (T t) {
        return selectCount(t, Query.COUNT.value());
    }

    /**
     * @desc count records of table by specify criteria param
     */
    public int selectCount (CriteriaExample criteriaExample) {
        return selectCount(Query.COUNT_BY_CRITERIA.value(), criteriaExample);
    }

    /**
     * @desc paging query list of data with specify object param and pageable
     */
    public <E> List<E> selectPage (T t, String pageQueryName, String countQueryName, Pageable pageable) {
        // The count query always runs first. The totals are written into pageable even when the
        // page list comes back empty.
        int count = selectCount(t, countQueryName);

        int linePerPage = pageable.getLinePerPage();
        // This is ceiling division. With 25 rows and 10 per page, 25 % 10 = 5, so 25 / 10 + 1 = 3
        // pages. With 20 rows it is 2, and with 0 rows it is 0. A linePerPage of 0 throws
        // ArithmeticException.
        int totalPage = 0 == count % linePerPage ? count / linePerPage : Math.abs(count / linePerPage) + 1;

        pageable.setTotalPage(totalPage);
        pageable.setTotalLine(count);

        if (0 == totalPage) {
            return Lists.<E>newArrayList();
        }

        // t comes first, so its non-null properties win over pageable properties with the same
        // name.
        return selectList(pageQueryName, mergeParameters(t, pageable, false));
    }

    /**
     * @desc paging query list of data with specify object param and pageable
     */
    public <E> List<E> selectPage (T t, String pageQueryName, String countQueryName, Map<String, Object> paramsMap, Pageable pageable) {
        int linePerPage = pageable.getLinePerPage();
        int count = selectCount(t, countQueryName, paramsMap);
        int totalPage = 0 == count % linePerPage ? count / linePerPage : Math.abs(count / linePerPage) + 1;

        pageable.setTotalLine(count);
        pageable.setTotalPage(totalPage);

        if (0 == totalPage) {
            return Lists.<E>newArrayList();
        }

        Map<String, Object> objectMap =  mergeParameters(t, paramsMap, false);
        
        // pageable comes first here, so its non-null values win over t and paramsMap. t in turn
        // already won over paramsMap.
        return selectList(pageQueryName, mergeParameters(pageable, objectMap, false));
    }

    /**
     * @desc paging query list of data with specify object param and pageable
     */
    public <E> List<E> selectPage (String pageQueryName, String countQueryName, Object parameter, Pageable pageable) {
        int linePerPage = pageable.getLinePerPage();
        int count = selectCount(countQueryName, parameter);
        int totalPage = 0 == count % linePerPage ? count / linePerPage : Math.abs(count / linePerPage) + 1;

        pageable.setTotalLine(count);
        pageable.setTotalPage(totalPage);

        if (0 == totalPage) {
            return Lists.<E>newArrayList();
        }

        // If parameter is a Map, it is filled in place with pageable's properties that it lacks or
        // holds as null.
        return selectList(pageQueryName, mergeParameters(parameter, pageable, false));
    }

    /**
     * @desc paging query list of data with specify object param and pageable
     */
    public <E> List<E> selectPage (T t, Map<String, Object> paramsMap, Pageable pageable) {
        return selectPage(t, Query.PAGE.value(), Query.COUNT.value(), paramsMap, pageable);
    }

    /**
     * @desc paging query list of data with specify object param and pageable
     */
    public <E> List<E> selectPage (T t, Pageable pageable) {
        return selectPage(t, Query.PAGE.value(), Query.COUNT.value(), pageable);
    }

    /**
     * @desc paging query list of data with specify criteria param and pageable
     */
    public <E> List<E> selectPage (CriteriaExample criteriaExample, Pageable pageable) {
        return selectPage(Query.FIND_BY_CRITERIA.value(), Query.COUNT_BY_CRITERIA.value(), criteriaExample, pageable);
    }

    /**
     * @desc limit query list of data with specify object param and limit
     */
    public <E> List<E> selectLimit (T t, Limit limit) {
        return selectLimit(t, Query.LIMIT.value(), limit);
    }

    /**
     * @desc limit query list of data with specify object and params map param and limit
     */
    public <E> List<E> selectLimit (T t, Map<String, Object> paramsMap, Limit limit) {
        return selectLimit(t, Query.LIMIT.value(), paramsMap, limit);
    }

    /**
     * @desc limit query list of data with specify object param and specify query and limit
     */
    public <E> List<E> selectLimit (T t, String limitQueryName, Limit limit) {
        return selectList(limitQueryName, mergeParameters(t, limit, false));
    }

    /**
     * @desc limit query list of data with specify object and params map param and specify query and limit
     */
    public <E> List<E> selectLimit (T t, String limitQueryName, Map<String, Object> paramsMap, Limit limit) {
        // The limit properties fill gaps in paramsMap. selectList then merges t ahead of that map,
        // so precedence is t, then limit, then paramsMap.
        return selectList(t, limitQueryName, mergeParameters(limit, paramsMap, false));
    }

    /**
     * @desc limit query list of data with specify query and other parameter and limit
     */
    public <E> List<E> selectLimit (String limitQueryName, Object parameter, Limit limit) {
        return selectList(limitQueryName, mergeParameters(parameter, limit, false));
    }

    /**
     * @desc limit query list of data with specify criteria param and limit
     */
    public <E> List<E> selectLimit (CriteriaExample criteriaExample, Limit limit) {
        return selectLimit(Query.FIND_BY_CRITERIA.value(), criteriaExample, limit);
    }

    /**
     * @desc save data into database
     */
    public int save (T t) {
        return getSqlSession().insert(Query.SAVE.getQuery(t.getClass()), t);
    }

    /**
     * @desc batch save data into database
     */
    public void saveBatch(List<T> list) {
        // The warning is written at warn level, but only when debug logging is on. Each element
        // runs its own statement, and the affected-row counts are discarded.
        if (logger.isDebugEnabled() && !ExecutorContext.isBatchExecutor()) {
            logger.warn("Method saveBatch() it was not use [BATCH] executor type");
        }

        for (T t : list) {
            getSqlSession().insert(Query.SAVE.getQuery(t.getClass()), t);
        }
    }

    /**
     * @desc update data into database
     */
    public int update (T t) {
        return getSqlSession().update(Query.UPDATE.getQuery(t.getClass()), t);
    }

    /**
     * @desc update data into database with specify query
     */
    public int update (T t, String queryName) {
        return getSqlSession().update(Query.getQuery(t.getClass(), queryName), t);
    }

    /**
     * @desc batch update datas into database
     */
    public void updateBatch(List<T> list) {
        if (logger.isDebugEnabled() && !ExecutorContext.isBatchExecutor()) {
            logger.warn("Method updateBatch() it was not use [BATCH] executor type");
        }

        for (T t : list) {
            getSqlSession().update(Query.UPDATE.getQuery(t.getClass()), t);
        }
    }

    /**
     * @desc delete data from database
     */
    public int delete (T t) {
        return getSqlSession().delete(Query.DELETE.getQuery(t.getClass()), t);
    }

    /**
     * @desc delete data from database use specific query
     */
    public int delete (T t, String queryName) {
        return getSqlSession().delete(Query.getQuery(t.getClass(), queryName), t);
    }

    /**
     * @desc delete data from database use specific query and request param map
     */
    public int delete (T t, String queryName, Map<String, Object> paramsMap) {
        // Only paramsMap is sent as the parameter. t is used only to pick the mapper namespace
        // from its class.
        return getSqlSession().delete(Query.getQuery(t.getClass(), queryName), paramsMap);
    }

    /**
     * @desc delete data from database use specific query with other parameter
     */
    public int delete (String queryName, Object parameter) {
        return getSqlSession().delete(Query.getQuery(typeClazz, queryName), parameter);
    }

    /**
     * @desc batch delete datas from database
     */
    public void deleteBatch(List<T> list) {
        if (logger.isDebugEnabled() && !ExecutorContext.isBatchExecutor()) {
            logger.warn("Method deleteBatch() it was not use [BATCH] executor type");
        }

        for (T t : list) {
            getSqlSession().delete(Query.DELETE.getQuery(t.getClass()), t);
        }
    }

    /**
     * Only ExecutorType.BATCH selects the batch template. Any other value, null included, uses
     * REUSE.
     */
    public SqlSession getSqlSession() {
        ExecutorType executorType = ExecutorContext.get();

        return (executorType == ExecutorType.BATCH) ? getBatchTemplate() : getReuseTemplate();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> mergeParameters (Object first, Object second, boolean isReplace) {
        Preconditions.checkNotNull(first);
        Preconditions.checkNotNull(second);

        try {
            Map<String, Object> firstMap = (first instanceof Map) ? (Map<String, Object>) first : PropertyUtils.describe(first);
            Map<String, Object> secondMap = (second instanceof Map) ? (Map<String, Object>) second : PropertyUtils.describe(second);

            return mergeMaps(firstMap, secondMap, isReplace);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With isReplace, entries of the second map overwrite the first. Without it, the second map
     * only fills keys that are absent or null in the first. For example, {id=1, name=null} merged
     * with {id=2, name=a} gives {id=1, name=a}. Every caller in this class passes false.
     */
    private Map<String, Object> mergeMaps (Map<String, Object> firstMap, Map<String, Object> secondMap, boolean isReplace) {
        if (isReplace) {
            firstMap.putAll(secondMap);
        } else {
            secondMap.forEach((k, v) -> {
                if (!firstMap.containsKey(k)) {
                    firstMap.put(k, v);
                } else {
                    if (null == firstMap.get(k)) {
                        firstMap.put(k, v);
                    }
                }
            });
        }

        return firstMap;
    }

    /**
     * This is double-checked locking on a volatile static field. The factory of the first instance
     * to get here builds the template for all instances, and factories passed to later instances
     * are not used for it.
     */
    private SqlSession getBatchTemplate() {
        if (Objects.isNull(batchTemplate)) {
            synchronized(RepositoryTemplate.class) {
                if (Objects.isNull(batchTemplate)) {
                    batchTemplate = new SqlSessionTemplate(sqlSessionFactory, ExecutorType.BATCH);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Get SqlSessionTemplate of use [BATCH] executor type");
        }
        
        return batchTemplate;
    }

    private SqlSession getReuseTemplate() {
        if (Objects.isNull(reuseTemplate)) {
            synchronized(RepositoryTemplate.class) {
                if (Objects.isNull(reuseTemplate)) {
                    reuseTemplate = new SqlSessionTemplate(sqlSessionFactory, ExecutorType.REUSE);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Get SqlSessionTemplate of use [REUSE] executor type");
        }

        return reuseTemplate;
    }
}
