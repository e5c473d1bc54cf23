/*
 * Reads keys from the classpath .properties files through PropertyConfigurer's static getters, as
 * text, formatted text, int, double and boolean.
 */
package org.melrevia.common.property;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

/**
 * Values of the .properties files on the classpath (melrevia-test.properties here).
 */
class PropertyConfigurerTest {

    @Test
    void readsTypedAndFormattedValues() {
        assertThat(PropertyConfigurer.stringValue("app.name")).isEqualTo("melrevia");
        // The array fills the placeholders of the stored pattern in order.
        assertThat(PropertyConfigurer.stringValue("app.greeting", new Object[] {"Ann", 3})).isEqualTo("Hello Ann, you are 3");
        assertThat(PropertyConfigurer.intValue("app.port")).isEqualTo(8080);
        assertThat(PropertyConfigurer.doubleValue("app.ratio")).isEqualTo(0.75);
        assertThat(PropertyConfigurer.booleanValue("app.enabled")).isTrue();
        assertThat(PropertyConfigurer.booleanValue("app.yes")).isFalse();
        // A missing key throws NullPointerException instead of returning null. A value that isn't
        // integer text makes intValue throw NumberFormatException.
        assertThatThrownBy(() -> PropertyConfigurer.stringValue("app.none")).isInstanceOf(NullPointerException.class);
        assertThatThrownBy(() -> PropertyConfigurer.intValue("app.ratio")).isInstanceOf(NumberFormatException.class);
    }
}
