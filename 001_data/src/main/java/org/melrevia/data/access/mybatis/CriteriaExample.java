package org.melrevia.data.access.mybatis;

/**
 * @package org.melrevia.data.access.mybatis
 * @file CriteriaExample.java
 * @desc criteria 查询参数: 调用方继承本类, 其 bean 属性即 findByCriteriaDao / countByCriteriaDao 的参数
 */
public class CriteriaExample {
}
