/*
 * Sets up Velocity templating for Spring MVC from one bound VelocityProperties instance, which is
 * injected through the constructor. A VelocityConfigurer bean receives the template root and the
 * engine settings. A layout-aware view resolver is built from the same properties and added to the
 * MVC view resolver registry.
 */
package org.melrevia.starter.view.velocity;

import java.util.Properties;

import org.melrevia.integration.spring.view.velocity.VelocityConfigurer;
import org.melrevia.integration.spring.view.velocity.VelocityLayoutView;
import org.melrevia.integration.spring.view.velocity.VelocityLayoutViewResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Active only when melrevia.autoconfig.velocity.enabled is exactly "true"; if the property is
 * missing, nothing here is registered.
 */
@Configuration
@EnableConfigurationProperties(VelocityProperties.class)
@ConditionalOnProperty(prefix = "melrevia.autoconfig.velocity", value = "enabled", havingValue = "true")
public class VelocityAutoConfiguration implements WebMvcConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(VelocityAutoConfiguration.class);

    private VelocityProperties velocityProperties;

    public VelocityAutoConfiguration(VelocityProperties velocityProperties) {
        this.velocityProperties = velocityProperties;
    }

    @Bean
    public VelocityConfigurer velocityConfigurer() {
        VelocityConfigurer velocityConfigurer = new VelocityConfigurer();
        velocityConfigurer.setResourceLoaderPath(velocityProperties.getResourceLoaderPath());
        Properties properties = new Properties();
        // Each configured name/value pair becomes one engine property, so a repeated name keeps
        // only the last value put.
        velocityProperties.getProps().forEach(config -> properties.put(config.getName(), config.getValue()));
        velocityConfigurer.setVelocityProperties(properties);
        logger.info("Melrevia 自动配置 Velocity 创建 [VelocityConfigurer] 完成");
        return velocityConfigurer;
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        VelocityLayoutViewResolver viewResolver = new VelocityLayoutViewResolver();
        // With caching on, each view name is resolved once and the resulting view is reused for
        // later requests.
        viewResolver.setCache(true);
        viewResolver.setPrefix(velocityProperties.getPrefix());
        viewResolver.setSuffix(velocityProperties.getSuffix());
        viewResolver.setContentType(velocityProperties.getContentType());
        viewResolver.setLayoutUrl(velocityProperties.getLayoutUrl());

        // Request and session attributes become visible to templates next to the model entries.
        viewResolver.setExposeRequestAttributes(true);
        viewResolver.setExposeSessionAttributes(true);
        // With overrides off, an attribute whose name matches a model key does not replace the
        // model value.
        viewResolver.setAllowRequestOverride(false);
        viewResolver.setAllowSessionOverride(false);
        viewResolver.setToolboxConfigLocation(velocityProperties.getToolboxConfigLocation());
        // The resolver builds layout views, so each page is rendered through the layout template
        // set above.
        viewResolver.setViewClass(VelocityLayoutView.class);
        logger.info("Melrevia 自动配置 Velocity 创建 [VelocityLayoutViewResolver] 完成");
        registry.viewResolver(viewResolver);
    }

}
