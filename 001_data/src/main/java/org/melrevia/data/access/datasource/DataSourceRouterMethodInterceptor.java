/*
 * Wraps each intercepted call in the @DataSourceRouter key of its method, and nested annotated
 * calls stack. For example, an outer "SLAVE" method that calls a "MASTER" method runs the inner
 * one on "MASTER" and gets "SLAVE" back once it returns or throws.
 */
package org.melrevia.data.access.datasource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * @package org.melrevia.data.access.datasource
 * @file DataSourceRouterMethodInterceptor.java
 * @desc 方法执行期间将 @DataSourceRouter 的值放入当前线程的路由键, 结束后恢复外层的路由键
 */
public class DataSourceRouterMethodInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        DataSourceRouter router = AnnotationUtils.findAnnotation(invocation.getMethod(), DataSourceRouter.class);
        String outerLookupKey = DataSourceLookupKeyHolder.getLookupKey();
        DataSourceLookupKeyHolder.setLookupKey(router.value());
        try {
            return invocation.proceed();
        } finally {
            // Restores null too, when no outer key was set.
            DataSourceLookupKeyHolder.setLookupKey(outerLookupKey);
        }
    }
}
