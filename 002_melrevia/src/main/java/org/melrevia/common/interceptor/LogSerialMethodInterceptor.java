/*
 * Around-advice that gives each outermost intercepted call on a thread a request serial in the
 * logging MDC, and keeps that serial for nested intercepted calls. On entry, initSerialNo either
 * creates the serial or raises a per-thread depth count. In the finally block, clearSerialNo
 * lowers the count and removes the MDC entry and the count only when the outermost call ends.
 * Entry and exit must stay paired for this to work.
 */
package org.melrevia.common.interceptor;

import java.util.UUID;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.melrevia.common.base.LogSerial;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * SOA请求(可能中间存在多层方法调用)添加日志流水号统一追踪
 */
public class LogSerialMethodInterceptor implements MethodInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(LogSerialMethodInterceptor.class);

    /**
     * 初始调用计数
     */
    private static final Integer INIT_COUNT = 1;

    /**
     * 当前线程的调用层级计数
     */
    private static final ThreadLocal<Integer> invocationHolder = new ThreadLocal<>();

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        String serialNo = initSerialNo();
        try {
            return methodInvocation.proceed();
        } catch (Exception e) {
            logger.error("LogSerialMethodInterceptor exception", e);
            throw e;
        } finally {
            clearSerialNo(serialNo);
        }
    }


    private String initSerialNo() {
        String serialNo = MDC.get(LogSerial.MDC_REQUEST_ID);
        if (StringUtils.isBlank(serialNo)) {
            serialNo = getSerialNo();
            MDC.put(LogSerial.MDC_REQUEST_ID, serialNo);
            //Startup invocation
            invocationHolder.set(INIT_COUNT);
            if (logger.isDebugEnabled()) {
                logger.debug("Initialize log serial value: [{}] and invocation count: [{}]", serialNo, INIT_COUNT);
            }
        } else {
            Integer count = invocationHolder.get();
            // When a serial is already in the MDC but this thread has no count, the count starts
            // at 1, so this call's exit removes that serial too.
            if (null == count) {
                invocationHolder.set(INIT_COUNT);
            } else {
                invocationHolder.set(++count);
                if (logger.isDebugEnabled()) {
                    logger.debug("Increment invocation count to: [{}]", count);
                }
            }
        }
        return serialNo;
    }

    private String getSerialNo() {
        // A random UUID with the hyphens stripped and the letters uppercased: 32 hex characters.
        return RegExUtils.replacePattern(UUID.randomUUID().toString(), "-", "").toUpperCase();
    }

    private void clearSerialNo(String serialNo) {
        int count = invocationHolder.get();
        if (INIT_COUNT == count) {
            MDC.remove(LogSerial.MDC_REQUEST_ID);
            invocationHolder.remove();
            if (logger.isDebugEnabled()) {
                logger.debug("Remove log serial value: [{}] and invocation count: [{}]", serialNo, count);
            }
        } else {
            invocationHolder.set(--count);
            if (logger.isDebugEnabled()) {
                logger.debug("Decrement invocation count to: [{}]", count);
            }
        }
    }
}
