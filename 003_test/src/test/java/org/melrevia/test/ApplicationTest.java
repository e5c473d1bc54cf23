/*
 * Runs the whole application against its external database and Redis. It drives requests through
 * MockMvc and checks the results in the response, the captured console output, Redis keys and
 * table row counts.
 */
package org.melrevia.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.melrevia.data.cache.redis.RedisCache;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Login, form login and the test routes through the application's filters, controllers and views,
 * on the services that services.sh starts. The session cookie that a form login answers with is the
 * only link between requests, so every later request finds its login in the Redis session.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Posts the login form with the password equal to the user name and expects the redirect to
     * /index set by defaultSuccessUrl. It returns the SESSION cookie and fails right away if no
     * such cookie was sent.
     */
    private Cookie login(String user) throws Exception {
        Cookie session = mockMvc.perform(formLogin("/login").user(user).password(user))
                .andExpect(redirectedUrl("/index")).andReturn().getResponse().getCookie("SESSION");
        assertThat(session).isNotNull();
        return session;
    }

    @Test
    void loginPageRendersInsideTheLayout() throws Exception {
        String page = mockMvc.perform(get("/login")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The _csrf hidden field is expected because the security chain leaves CSRF protection on.
        // Only the start of the value is matched, since the token differs for each session.
        assertThat(page).contains("<title>Melrevia</title>", "<form method=\"post\" action=\"/login\">",
                "name=\"username\"", "name=\"password\"", "name=\"_csrf\" value=\"");
    }

    @Test
    void formLoginLeadsOnToIndexOrToTheErrorPage() throws Exception {
        // An unauthenticated request to a protected route redirects to the absolute login URL,
        // while a failed login goes to the relative failureUrl.
        mockMvc.perform(get("/testNonTransaction")).andExpect(redirectedUrl("http://localhost/login"));
        mockMvc.perform(formLogin("/login").user("user").password("wrong")).andExpect(redirectedUrl("/login-error"));
        mockMvc.perform(get("/login-error")).andExpect(content().string("login error"));

        Cookie session = login("user");
        mockMvc.perform(get("/index").cookie(session)).andExpect(content().string("haha"));
        // The cookie carries the session id Base64-encoded, so it is decoded before Spring
        // Session's key for that session is looked up in Redis.
        assertThat(stringRedisTemplate.hasKey("spring:session:sessions:" + new String(
                java.util.Base64.getDecoder().decode(session.getValue())))).isTrue();
    }

    @Test
    void nonTransactionReadsOnASlaveAndUsesRedis(CapturedOutput output) throws Exception {
        // Deleting the key first ensures the later read can only see a value that this request
        // wrote.
        redisCache.del("test");
        Cookie session = login("user");

        mockMvc.perform(get("/testNonTransaction").cookie(session)).andExpect(content().string("testNonTransaction ok"));

        assertThat(output).contains("queryData result：[{\"city_id\":1", "filmList result：[{\"filmId\":1,\"title\":\"ACADEMY DINOSAUR\"",
                "optional value：ok!", "Determine target DataSource for current lookup key [org.melrevia.common.algorithm.weighted.WeightedServer");
        // Either replica may be chosen, so the pattern accepts slave1 or slave2.
        assertThat(output.getOut()).containsPattern("server=slave[12]");
        assertThat(redisCache.get("test", String.class)).contains("ok!");
        Pattern asyncListen = Pattern.compile("\\[\\s*Async-\\d+\\] .* Async listen userRegisterEvent: user register ok");
        // The listener runs on an Async thread, so its line can appear after the response has
        // returned. The loop polls every 100 ms for at most 50 rounds, which waits about 5 seconds
        // in all.
        for (int wait = 0; wait < 50 && !asyncListen.matcher(output.getOut()).find(); wait++) {
            Thread.sleep(100);
        }
        assertThat(output.getOut()).containsPattern(asyncListen);
    }

    @Test
    void transactionIsForRoleNoAndItsInsertIsRolledBack() throws Exception {
        // Counts the rows first, so the final check holds whatever the table already contains.
        int cities = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM city", Integer.class);

        // A user with role USER is denied and forwarded to /403, while a user with role NO reaches
        // the transactional route.
        mockMvc.perform(get("/testTransaction").cookie(login("user"))).andExpect(forwardedUrl("/403"));
        mockMvc.perform(get("/403")).andExpect(content().string("403"));
        mockMvc.perform(get("/testTransaction").cookie(login("no"))).andExpect(content().string("testTransaction ok"));

        // An unchanged count shows that the insert made inside the transaction did not persist.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM city", Integer.class)).isEqualTo(cities);
    }
}
