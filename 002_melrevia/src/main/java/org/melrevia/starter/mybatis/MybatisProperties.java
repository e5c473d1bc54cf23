/*
 * Settings bound from melrevia.autoconfig.mybatis as config-location and mapper-locations. Each is
 * a single string with no default, so both are null unless set.
 */
package org.melrevia.starter.mybatis;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * MyBatis 配置项
 */
@ConfigurationProperties(prefix = "melrevia.autoconfig.mybatis")
public class MybatisProperties {

    /** MyBatis 配置文件的 classpath 路径 */
    private String configLocation;

    /** Mapper 文件的资源匹配路径, 如 classpath*:mybatis/mapper/*.xml */
    private String mapperLocations;

    public String getConfigLocation() {
        return configLocation;
    }

    public void setConfigLocation(String configLocation) {
        this.configLocation = configLocation;
    }

    /**
     * One pattern string, not a list of locations.
     */
    public String getMapperLocations() {
        return mapperLocations;
    }

    public void setMapperLocations(String mapperLocations) {
        this.mapperLocations = mapperLocations;
    }
}
