/*
 * Keeps the Spring application context in a static field so code outside the container can look up
 * beans. Spring fills the field through setApplicationContext once this class is registered as a
 * bean. Until then, every static accessor fails its check and throws IllegalStateException.
 */
package org.melrevia.common.spring;

import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holder of instance with {@link ApplicationContext} on Spring IoC container
 *
 */
public final class ApplicationContextHolder implements ApplicationContextAware {

    /**
     * Static and shared by all instances, so the last context handed to setApplicationContext is
     * the one every caller sees.
     */
    private static ApplicationContext webApplicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        webApplicationContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        checkApplicationContextNotNull();
        return webApplicationContext;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        checkApplicationContextNotNull();
        return (T) webApplicationContext.getBean(name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<?> clazz) {
        checkApplicationContextNotNull();
        return (T) webApplicationContext.getBean(clazz);
    }

    private static void checkApplicationContextNotNull() {
        if (Objects.isNull(webApplicationContext)) {
            throw new IllegalStateException("ApplicationContextHolder is not initialized in spring container");
        }
    }
}
