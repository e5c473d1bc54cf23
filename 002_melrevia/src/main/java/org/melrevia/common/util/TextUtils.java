package org.melrevia.common.util;

/**
 * Provides utility methods for working on {@link String}
 *
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Joins the texts in order with no separator: "User" and "Mapper" give "UserMapper".
     */
    public static String concat(String... texts) {
        return String.join("", texts);
    }
}
