/*
 * Holds two constant keys for request and user identifiers in log context; the private constructor
 * blocks instantiation.
 */
package org.melrevia.common.base;

/**
 * 日志相关的常量
 *
 */
public final class LogSerial
{

    /**
     * 请求唯一标识符
     */
    public static final String MDC_REQUEST_ID = "req.RequestId";

    /**
     * 用户标识
     */
    public static final String MDC_USER_ID = "req.UserId";

    private LogSerial()
    {

    }

}
