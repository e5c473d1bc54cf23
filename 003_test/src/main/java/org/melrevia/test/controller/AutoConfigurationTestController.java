/*
 * Exposes test endpoints that drive the service's transaction, data source, cache and event paths,
 * plus plain pages for index, login error and 403. As a @RestController, every returned string is
 * written as the response body, not resolved as a view.
 */
package org.melrevia.test.controller;

import javax.servlet.http.HttpSession;

import org.melrevia.data.access.datasource.DataSourceRouter;
import org.melrevia.test.service.AutoConfigurationTestService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @PreAuthorize 请求角色必须匹配 hasAnyRole 中的角色集合
 *
 */
@RestController
public class AutoConfigurationTestController {

    private final static Logger logger = LoggerFactory.getLogger(AutoConfigurationTestController.class);

    @Autowired
    private AutoConfigurationTestService autoConfigurationTestService;

    /**
     * Only callers holding ROLE_NO pass this check.
     */
    @PreAuthorize("hasAnyRole('ROLE_NO')")
    @GetMapping("/testTransaction")
    public String testTransaction() {
        // The service throws after its insert, so its transaction has already rolled back when the
        // exception arrives here. The exception is only logged, and the endpoint still answers ok.
        try {
            autoConfigurationTestService.insertData();
        } catch (Exception e) {
            logger.error("catch exception", e);
        }
        return "testTransaction ok";
    }

    /**
     * Marks this call with the SLAVE key of DataSourceRouter, so the service's queries run under
     * that routing.
     */
    @DataSourceRouter("SLAVE")
    @GetMapping("/testNonTransaction")
    public String testNonTransaction(HttpSession session) {
        autoConfigurationTestService.queryData();
        // SPRING_SECURITY_CONTEXT is the session key under which Spring Security stores the
        // logged-in user's security context.
        logger.info("session value: {}", session.getAttribute("SPRING_SECURITY_CONTEXT"));
        return "testNonTransaction ok";
    }

    @GetMapping("/index")
    public String index() {
        return "haha";
    }

    @GetMapping("/login-error")
    public String loginError() {
        return "login error";
    }

    @GetMapping("/403")
    public String page403() {
        return "403";
    }

}
