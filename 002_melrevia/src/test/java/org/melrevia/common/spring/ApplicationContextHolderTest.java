/*
 * Checks ApplicationContextHolder and TypeReference. Once registered as a bean, the holder is
 * handed the context on refresh and serves beans by name and by type. TypeReference reports the
 * raw class of its type argument.
 */
package org.melrevia.common.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.melrevia.common.reflection.TypeReference;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * ApplicationContextHolder and TypeReference.
 */
class ApplicationContextHolderTest {

    @Test
    void holderServesBeansOnceSpringHasSetTheContext() {
        // Before any context has been set, the static getter throws.
        assertThatThrownBy(ApplicationContextHolder::getApplicationContext).isInstanceOf(IllegalStateException.class);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(ApplicationContextHolder.class);
            context.registerBean("greeting", String.class, () -> "hi");
            context.refresh();
            assertThat(ApplicationContextHolder.getApplicationContext()).isSameAs(context);
            // Lookup by name and lookup by type both reach the single String bean through the held
            // context.
            assertThat(ApplicationContextHolder.<String>getBean("greeting")).isEqualTo("hi");
            assertThat(ApplicationContextHolder.<String>getBean(String.class)).isEqualTo("hi");
        }
    }

    @Test
    void typeReferenceGivesTheRawTypeOfItsArgument() {
        assertThat(new TypeReference<String>() { }.getRawType()).isEqualTo(String.class);
        // For a parameterized argument the raw type drops the parameters, so List<Integer> gives
        // List.
        assertThat(new TypeReference<java.util.List<Integer>>() { }.getRawType()).isEqualTo(java.util.List.class);
    }
}
