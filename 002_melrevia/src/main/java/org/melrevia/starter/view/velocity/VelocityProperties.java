/*
 * Binds Velocity view settings from melrevia.autoconfig.velocity. prefix and suffix default to ""
 * and ".vm", so a resolver that joins prefix, view name and suffix turns home into home.vm.
 * resourceLoaderPath, layoutUrl and toolboxConfigLocation have no default and stay null unless
 * set, while props starts as an empty list.
 */
package org.melrevia.starter.view.velocity;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Velocity 视图配置项
 */
@ConfigurationProperties(prefix = "melrevia.autoconfig.velocity")
public class VelocityProperties {

    /** 模板的资源路径, 如 classpath:/templates/ */
    private String resourceLoaderPath;

    /**
     * Empty by default, so view names are used as they stand before the suffix.
     */
    private String prefix = "";

    private String suffix = ".vm";

    /**
     * Includes the charset, so pages are sent as UTF-8 HTML unless this is overridden.
     */
    private String contentType = "text/html;charset=UTF-8";

    /** 布局模板, 以 $screen_content 显示视图内容 */
    private String layoutUrl;

    /** Velocity Tools 配置文件, 可为空 */
    private String toolboxConfigLocation;

    /** Velocity 引擎属性 */
    private List<Config> props = Lists.newArrayList();

    public String getResourceLoaderPath() {
        return resourceLoaderPath;
    }

    public void setResourceLoaderPath(String resourceLoaderPath) {
        this.resourceLoaderPath = resourceLoaderPath;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLayoutUrl() {
        return layoutUrl;
    }

    public void setLayoutUrl(String layoutUrl) {
        this.layoutUrl = layoutUrl;
    }

    public String getToolboxConfigLocation() {
        return toolboxConfigLocation;
    }

    public void setToolboxConfigLocation(String toolboxConfigLocation) {
        this.toolboxConfigLocation = toolboxConfigLocation;
    }

    /**
     * Returns the live list, which starts empty and is null only if set to null.
     */
    public List<Config> getProps() {
        return props;
    }

    public void setProps(List<Config> props) {
        this.props = props;
    }

    /**
     * One engine property as a name/value pair, bound by list index: props[0].name and
     * props[0].value give the first pair.
     */
    public static class Config {

        private String name;

        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
