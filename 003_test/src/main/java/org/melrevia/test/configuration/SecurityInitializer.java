/*
 * Registers the Spring Security filter chain in the servlet container and builds the root context
 * from the security and session configuration classes.
 */
package org.melrevia.test.configuration;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * 创建一个架构安全过滤器链
 *
 */
public class SecurityInitializer extends AbstractSecurityWebApplicationInitializer {

    public SecurityInitializer() {
        super(MelreviaSecurityConfiguration.class, MelreviaSessionConfiguration.class);
    }
}
