/*
 * Wraps a Service in a Spring AOP class proxy with one interceptor. With
 * LogSerialMethodInterceptor, the request id in the MDC must be created for the outermost call,
 * shared with nested calls, and cleared afterwards. With MonitorMethodInterceptor, a warning must
 * be logged once a call runs past the threshold. Service records the MDC id it sees on each call
 * and calls itself through the proxy.
 */
package org.melrevia.common.interceptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.melrevia.common.base.LogSerial;
import org.slf4j.MDC;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * One request id across nested calls, and timing with the slow-call warning.
 */
@ExtendWith(OutputCaptureExtension.class)
class MethodInterceptorTest {

    public static class Service {
        /**
         * Set to the proxy by proxy(), so the call from outer to inner passes through the
         * interceptor again; a plain this call would skip it.
         */
        private Service self;
        private final List<String> seen = new ArrayList<>();

        public void outer() {
            seen.add(MDC.get(LogSerial.MDC_REQUEST_ID));
            self.inner();
            seen.add(MDC.get(LogSerial.MDC_REQUEST_ID));
        }

        public void inner() {
            seen.add(MDC.get(LogSerial.MDC_REQUEST_ID));
        }

        public void fail() throws Exception {
            throw new Exception("boom");
        }
    }

    private static Service proxy(Service target, org.aopalliance.intercept.MethodInterceptor interceptor) {
        ProxyFactory factory = new ProxyFactory(target);
        // Service implements no interface, so the proxy has to subclass the class.
        factory.setProxyTargetClass(true);
        factory.addAdvice(interceptor);
        Service proxy = (Service) factory.getProxy();
        target.self = proxy;
        return proxy;
    }

    @Test
    void logSerialKeepsOneIdAcrossNestedCallsAndClearsItAfterwards() {
        Service target = new Service();
        Service service = proxy(target, new LogSerialMethodInterceptor());

        service.outer();
        assertThat(target.seen).hasSize(3).doesNotContainNull();
        assertThat(target.seen.get(0)).hasSize(32).isUpperCase();
        // All three readings, before, inside and after the nested call, hold one id, so the nested
        // interception reuses the id instead of making a new one.
        assertThat(target.seen).containsOnly(target.seen.get(0));
        assertThat(MDC.get(LogSerial.MDC_REQUEST_ID)).isNull();

        service.inner();
        // A new top-level call gets a fresh id.
        assertThat(target.seen.get(3)).isNotEqualTo(target.seen.get(0));
        // The checked exception passes through unwrapped, and the MDC is still empty after it.
        assertThatThrownBy(service::fail).isExactlyInstanceOf(Exception.class).hasMessage("boom");
        assertThat(MDC.get(LogSerial.MDC_REQUEST_ID)).isNull();
    }

    @Test
    void monitorWarnsAboutSlowCalls(CapturedOutput output) {
        MonitorMethodInterceptor monitor = new MonitorMethodInterceptor();
        Service service = proxy(new Service(), monitor);

        service.inner();
        assertThat(output).doesNotContain("Invocation is very slowly");
        // A threshold of -1 is below any elapsed time, so the next call must warn.
        monitor.setWarnSwitchMillis(-1);
        service.inner();
        assertThat(output).contains("Method: [" + Service.class.getName() + ".inner()] Invocation is very slowly");
        assertThatThrownBy(service::fail).isExactlyInstanceOf(Exception.class).hasMessage("boom");
    }
}
