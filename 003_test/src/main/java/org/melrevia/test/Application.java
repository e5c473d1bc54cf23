/*
 * Boot entry point that starts the Spring application, with scanning and auto-configuration rooted
 * at this package.
 */
package org.melrevia.test;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
