/*
 * Builds the web security filter chain for form login, defines the in-memory users, and turns on
 * pre/post annotations such as @PreAuthorize on methods.
 */
package org.melrevia.test.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;

/**
 * 表单登录, 除登录与错误页面外的请求都需要登录; 内存中的两个用户: user (USER) 与 no (NO)
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class MelreviaSecurityConfiguration {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // The permitAll matchers must come before anyRequest, which has to be the last rule. A
        // failed login redirects to /login-error. An access denial forwards to /403, which is
        // itself permitted, so a denied user can still see that page.
        http.authorizeRequests()
                .antMatchers("/login", "/login-error", "/403").permitAll()
                .anyRequest().authenticated()
            .and().formLogin()
                .loginPage("/login")
                .defaultSuccessUrl("/index")
                .failureUrl("/login-error")
            .and().exceptionHandling()
                .accessDeniedPage("/403");
        return http.build();
    }

    @Bean
    public UserDetailsService userDetailsService() {
        // The {noop} prefix makes the delegating password encoder compare the password as plain
        // text. Each password equals its username, and the tests' login helper relies on that.
        return new InMemoryUserDetailsManager(
                User.withUsername("user").password("{noop}user").roles("USER").build(),
                User.withUsername("no").password("{noop}no").roles("NO").build());
    }
}
