/*
 * Serves the login page. As a @Controller, the returned "login" is resolved as a view name, and
 * permitAll lets unauthenticated users reach it.
 */
package org.melrevia.test.controller;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ViewTestController {

    @PreAuthorize("permitAll")
    @RequestMapping("/login")
    public String login() {
        return "login";
    }
}
