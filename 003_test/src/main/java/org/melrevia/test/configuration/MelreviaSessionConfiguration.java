package org.melrevia.test.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;

/**
 * HTTP session 存放在 Redis cluster 中
 */
@Configuration
@EnableRedisHttpSession
public class MelreviaSessionConfiguration {
}
