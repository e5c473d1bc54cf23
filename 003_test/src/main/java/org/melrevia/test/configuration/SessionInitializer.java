package org.melrevia.test.configuration;

import org.springframework.session.web.context.AbstractHttpSessionApplicationInitializer;

/**
 * 创建一个架构Session过滤器链
 *
 */
public class SessionInitializer extends AbstractHttpSessionApplicationInitializer {
}
