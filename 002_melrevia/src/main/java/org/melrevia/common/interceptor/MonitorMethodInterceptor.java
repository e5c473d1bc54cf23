/*
 * Around-advice that times each intercepted call and logs it: a warning when the call runs longer
 * than a configurable threshold, and at debug level the arguments, the time and the result. invoke
 * starts a stop watch, proceeds, then passes the elapsed milliseconds to statistic. statistic
 * builds the class.method name and, only when debug is on, the reflective dumps.
 */
package org.melrevia.common.interceptor;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * spring 切面监控拦截器
 */
public final class MonitorMethodInterceptor implements MethodInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(MonitorMethodInterceptor.class);
    private static final long DEFAULT_WARN_SWITCH_MILLIS = 3000;
    /**
     * Threshold in milliseconds, 3000 unless set. A call of exactly 3000 ms stays below it,
     * because the check is strictly greater than.
     */
    private long warnSwitchMillis = DEFAULT_WARN_SWITCH_MILLIS;

    public void setWarnSwitchMillis(long warnSwitchMillis) {
        this.warnSwitchMillis = warnSwitchMillis;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Object invokeResult;
        try {
            StopWatch watcher = new StopWatch();
            watcher.start();
            invokeResult = invocation.proceed();
            // Reached only on success, so a call that throws is logged as an error but never
            // timed.
            statistic(invocation, invokeResult, watcher.getTime());
        } catch (Exception e) {
            logger.error("MonitorMethodInterceptor exception", e);
            // Only Exception subclasses are logged here; an Error passes straight through.
            throw e;
        }
        return invokeResult;
    }

    private void statistic(MethodInvocation invocation, Object invokeResult, long executeTime) {
        String method = getMethod(invocation);
        if (logger.isDebugEnabled()) {
            String args = getArgs(invocation);
            logger.debug("Method: [{}()] Invocation Arguments: {}", method, args);
        }
        if (executeTime > warnSwitchMillis) {
            logger.warn("Method: [{}()] Invocation is very slowly: [{}] Millis", method, executeTime);
        } else if (logger.isDebugEnabled()) {
            logger.debug("Method: [{}()], Invocation Time: [{}] Millis", method, executeTime);
        }
        if (logger.isDebugEnabled() && Objects.nonNull(invokeResult)) {
            logger.debug("Method: [{}()] Invocation Result: {}", method, ToStringBuilder.reflectionToString(invokeResult,
                    ToStringStyle.MULTI_LINE_STYLE));
        }
    }

    private String getMethod(MethodInvocation invocation) {
        return invocation.getMethod().getDeclaringClass().getName()
                + "." + invocation.getMethod().getName();
    }

    private String getArgs(MethodInvocation invocation) {
        String args = "";
        // Each argument is dumped field by field and the dumps are joined with commas. A null
        // argument array gives an empty string.
        if (Objects.nonNull(invocation.getArguments())) {
            args = Arrays.asList(invocation.getArguments()).stream()
                    .map(arg -> ToStringBuilder.reflectionToString(arg, ToStringStyle.MULTI_LINE_STYLE))
                    .collect(Collectors.joining(","));
        }
        return args;
    }
}
