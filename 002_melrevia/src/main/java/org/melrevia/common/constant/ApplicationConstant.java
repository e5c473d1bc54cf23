/*
 * Holds the property key naming the central configuration address; the private constructor blocks
 * instantiation.
 */
package org.melrevia.common.constant;

public final class ApplicationConstant
{

    /**
     * 动态配置地址的配置项键，用于集中化配置信息
     */
    public static final String APPLICATION_CONFIG_URL = "application.configUrl";

    private ApplicationConstant()
    {
        // To do nothing
    }

}
