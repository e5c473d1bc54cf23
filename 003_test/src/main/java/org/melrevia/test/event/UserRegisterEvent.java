package org.melrevia.test.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * {@code
 * applicationEventPublisher.publishEvent(new UserRegisterEvent("user register ok"));
 *
 * // Listen event.
 * @EventListener
 * public void listenRegisterEvent(UserRegisterEvent userRegisterEvent) {
 *     logger.info("listen userRegisterEvent: {}", userRegisterEvent.getSource());
 * }
 *
 * }
 * </pre>
 */
public class UserRegisterEvent extends ApplicationEvent {

    /**
     * Listeners get this source back unchanged through getSource, and it must not be null.
     */
    public UserRegisterEvent(Object source) {
        super(source);
    }
}
