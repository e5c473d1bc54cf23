/*
 * Holds a per-thread MyBatis executor type; set and clear act only on the calling thread.
 * isBatchExecutor is true only when BATCH has been set on that thread and not cleared since.
 */
package org.melrevia.data.access.mybatis.repository;

import org.apache.ibatis.session.ExecutorType;

/**
 * @package org.melrevia.data.access.mybatis.repository
 * @file ExecutorContext.java
 * @desc 当前线程的 MyBatis ExecutorType, 设置为 BATCH 时 RepositoryTemplate 使用批量模板
 */
public final class ExecutorContext {

    private static final ThreadLocal<ExecutorType> executorTypeHolder = new ThreadLocal<>();

    private ExecutorContext() {
    }

    public static ExecutorType get() {
        return executorTypeHolder.get();
    }

    public static void set(ExecutorType executorType) {
        executorTypeHolder.set(executorType);
    }

    public static void clear() {
        // Drops the thread's entry, so get returns null and isBatchExecutor returns false.
        executorTypeHolder.remove();
    }

    public static boolean isBatchExecutor() {
        return ExecutorType.BATCH == get();
    }
}
