/*
 * Test service whose methods run through Spring proxies. insertData checks transactional rollback.
 * queryData reads through JdbcTemplate and the Film repository, writes and reads back a Redis key,
 * and publishes a UserRegisterEvent. listenRegisterEvent then receives that event on the async
 * thread pool.
 */
package org.melrevia.test.service;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.melrevia.common.util.JsonUtils;
import org.melrevia.data.access.mybatis.Limit;
import org.melrevia.data.cache.redis.RedisCache;
import org.melrevia.test.entity.Film;
import org.melrevia.test.event.UserRegisterEvent;
import org.melrevia.test.repository.FilmRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AutoConfigurationTestService {

    private final static Logger logger = LoggerFactory.getLogger(AutoConfigurationTestService.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private FilmRepository filmRepository;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Transactional
    public void insertData() throws SQLException {
        jdbcTemplate.update("insert into city(city, country_id) value('haha', 87);");
        logger.info("insertData rollback transaction test");
        // A RuntimeException makes @Transactional roll the insert back by default. A checked
        // SQLException, though declared, would commit unless rollbackFor named it.
        throw new RuntimeException("mock SQLException");
    }

    public void queryData() {
        List<Map<String, Object>> list = jdbcTemplate.queryForList("select * from city limit 2;");
        logger.info("queryData result：{}", JsonUtils.getJson(list));
        List<Film> filmList = filmRepository.selectLimit(new Film(), new Limit(0, 1));
        logger.info("filmList result：{}", JsonUtils.getJson(filmList));

        redisCache.set("test", "ok!");
        // The read fetches, as a String, the key written just above, so the Optional is expected
        // to hold "ok!".
        Optional<String> value = redisCache.get("test", String.class);
        logger.info("optional value：{}", value.get());

        // Reads the same key through the plain RedisTemplate, for comparison with the RedisCache
        // read.
        String str = redisTemplate.opsForValue().get("test");
        logger.info("redisTemplate value：{}", str);

        // publishEvent calls listeners on the current thread, but the listener below is @Async, so
        // queryData returns without waiting for it.
        applicationEventPublisher.publishEvent(new UserRegisterEvent("user register ok"));
    }


    /**
     * 监听事件应用异步， 基于线程池
     */
    @Async
    @EventListener
    public void listenRegisterEvent(UserRegisterEvent userRegisterEvent) {
        // This runs on a pool thread named with the Async- prefix. getSource() returns the string
        // passed when the event was published.
        logger.info("Async listen userRegisterEvent: {}", userRegisterEvent.getSource());
    }
}
