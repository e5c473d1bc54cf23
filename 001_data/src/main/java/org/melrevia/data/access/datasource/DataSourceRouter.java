package org.melrevia.data.access.datasource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @package org.melrevia.data.access.datasource
 * @file DataSourceRouter.java
 * @desc 数据源路由注解, value 为方法执行期间的路由键, 如 "SLAVE" 走从库
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSourceRouter {

    String value();
}
