/*
 * Builds the MyBatis SqlSessionFactory over whichever DataSource bean the context holds, when the
 * mybatis property is enabled. The config file is read from the classpath, and mapper XML files
 * are found through a resource pattern; both locations come from MybatisProperties.
 */
package org.melrevia.starter.mybatis;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * MyBatis 自动配置
 */
@Configuration
@EnableConfigurationProperties(MybatisProperties.class)
@ConditionalOnProperty(prefix = "melrevia.autoconfig.mybatis", value = {"enabled"}, havingValue = "true")
public class MyBatisAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(MyBatisAutoConfiguration.class);

    private MybatisProperties mybatisProperties;

    public MyBatisAutoConfiguration(MybatisProperties mybatisProperties) {
        this.mybatisProperties = mybatisProperties;
    }

    @Bean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
        SqlSessionFactoryBean sqlSessionFactory = new SqlSessionFactoryBean();
        sqlSessionFactory.setDataSource(dataSource);
        sqlSessionFactory.setConfigLocation(new ClassPathResource(mybatisProperties.getConfigLocation()));
        sqlSessionFactory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources(mybatisProperties.getMapperLocations()));
        logger.info("Melrevia 自动配置 Mybatis 创建 [SqlSessionFactory] 完成");
        // getObject builds the factory at once, parsing the config and mapper files, so an error
        // in them fails bean creation.
        return sqlSessionFactory.getObject();
    }

}
