/*
 * Turns on Spring's @Async processing and supplies the thread pool it runs on, plus a handler for
 * exceptions that escape async methods.
 */
package org.melrevia.test.configuration;

import java.util.concurrent.Executor;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.aop.interceptor.SimpleAsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@EnableAsync
@Configuration
public class MelreviaAsyncConfiguration extends AsyncConfigurerSupport {

    @Bean
    public Executor melreviaAsyncExecutor() {
       // The pool keeps 2 core threads and may grow to 8. On shutdown it waits up to 900 seconds
       // (15 minutes) for running and queued tasks before stopping.
       ThreadPoolTaskExecutor threadPool = new ThreadPoolTaskExecutor();
       threadPool.setCorePoolSize(2);
       threadPool.setMaxPoolSize(8);
       threadPool.setWaitForTasksToCompleteOnShutdown(true);
       threadPool.setAwaitTerminationSeconds(900);
       threadPool.setThreadNamePrefix("Async-");
       return threadPool;
    }

    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        // Exceptions from void @Async methods have no caller to reach, so this handler logs them
        // instead.
        return new SimpleAsyncUncaughtExceptionHandler();
    }
}
