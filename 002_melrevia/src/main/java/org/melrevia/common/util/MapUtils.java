package org.melrevia.common.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Provides utility methods for working on {@link Map}
 *
 */
public class MapUtils {

    /**
     * A null map counts as empty.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * <p>Gets the String form of the value at <code>key</code>.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the String at <code>key</code> within the <code>map</code>
     * @throws RuntimeException if the key has no value
     */
    public static String getString(Map<String, Object> map, String key) {
        // No default, so a missing key always throws.
        return getString(map, key, null);
    }

    /**
     * <p>Gets the String form of the value at <code>key</code>.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the String at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException if the key has no value and no default value is given
     */
    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        // The map itself must not be null; unlike isEmpty, these getters do not accept it. A key
        // mapped to null counts as missing.
        Object value = map.get(key);
        if (null == value) {
            // A null default means the key is required; callers cannot ask for null as a fallback.
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }
        // Non-string values are converted with toString, so Integer 5 gives "5".
        return value.toString();
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as an int.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the int at <code>key</code> within the <code>map</code>
     * @throws RuntimeException      if the key has no value
     * @throws NumberFormatException if the value cannot be parsed as an int
     */
    public static int getInt(Map<String, Object> map, String key) {
        return getInt(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as an int.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the int at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException      if the key has no value and no default value is given
     * @throws NumberFormatException if the value cannot be parsed as an int
     */
    public static int getInt(Map<String, Object> map, String key, Integer defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }
        try {
            // Values are parsed from their text form: the String "42" or Long 42 give 42, but
            // Double 3.0 prints as "3.0" and fails.
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            // The original exception is replaced, so only the key and value remain in the message.
            throw new NumberFormatException(String.format("Key[%s] should be an int, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as a long.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the long at <code>key</code> within the <code>map</code>
     * @throws RuntimeException      if the key has no value
     * @throws NumberFormatException if the value cannot be parsed as a long
     */
    public static long getLong(Map<String, Object> map, String key) {
        return getLong(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as a long.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the long at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException      if the key has no value and no default value is given
     * @throws NumberFormatException if the value cannot be parsed as a long
     */
    public static long getLong(Map<String, Object> map, String key, Long defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }
        try {
            // A Double value fails here too, because its text form always contains a decimal point
            // or exponent.
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(String.format("Key[%s] should be a long, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as a double.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the double at <code>key</code> within the <code>map</code>
     * @throws RuntimeException      if the key has no value
     * @throws NumberFormatException if the value cannot be parsed as a double
     */
    public static double getDouble(Map<String, Object> map, String key) {
        return getDouble(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> parsed as a double.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the double at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException      if the key has no value and no default value is given
     * @throws NumberFormatException if the value cannot be parsed as a double
     */
    public static double getDouble(Map<String, Object> map, String key, Double defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }
        try {
            // Integer 3 reads as 3.0, and strings such as "NaN" or "1e3" are accepted as well.
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(String.format("Key[%s] should be a double, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> as a boolean. Numbers are true when their int value
     * is not zero; other values must read "true" or "false", ignoring case.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the boolean at <code>key</code> within the <code>map</code>
     * @throws RuntimeException   if the key has no value
     * @throws ClassCastException if the value is neither a number nor "true"/"false"
     */
    public static boolean getBoolean(Map<String, Object> map, String key) {
        return getBoolean(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> as a boolean. Numbers are true when their int value
     * is not zero; other values must read "true" or "false", ignoring case.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the boolean at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException   if the key has no value and no default value is given
     * @throws ClassCastException if the value is neither a number nor "true"/"false"
     */
    public static boolean getBoolean(Map<String, Object> map, String key, Boolean defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }

        // Numbers are checked before text so that 0 and 1 work as booleans; fractions are
        // truncated first, so 0.5 reads as false.
        if (value instanceof Number) {
            Number n = (Number) value;
            return n.intValue() != 0;
        }

        String s = value.toString();
        // Only the words true and false in any case are accepted; "yes", the String "1" or empty
        // text throw.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            // A Boolean value reaches this branch through its toString form.
            return Boolean.valueOf(s);
        } else {
            // Thrown as ClassCastException, not NumberFormatException, unlike the numeric getters.
            throw new ClassCastException(String.format("Key[%s] should be a boolean or number, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> as a List.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the List at <code>key</code> within the <code>map</code>
     * @throws RuntimeException   if the key has no value
     * @throws ClassCastException if value not {@code List}
     */
    public static <T> List<T> getList(Map<String, Object> map, String key) {
        return getList(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> as a List.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the List at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException   if the key has no value and no default value is given
     * @throws ClassCastException if value not {@code List}
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, Object> map, String key, List<T> defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            // The caller's default list is returned itself, not a copy.
            return defaultValue;
        }

        try {
            // The cast checks only that the value is a List; element types are not checked until
            // elements are read.
            return (List<T>) value;
        } catch (ClassCastException e) {
            throw new ClassCastException(String.format("Key[%s] should be a list, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> as a Map.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the Map at <code>key</code> within the <code>map</code>
     * @throws RuntimeException   if the key has no value
     * @throws ClassCastException if value not {@code Map}
     */
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        return getMap(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> as a Map.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the Map at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException   if the key has no value and no default value is given
     * @throws ClassCastException if value not {@code Map}
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key, Map<String, Object> defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }

        try {
            // The cast checks only that the value is a Map; key and value types are not checked.
            return (Map<String, Object>) value;
        } catch (ClassCastException e) {
            throw new ClassCastException(String.format("Key[%s] should be a map, but was [%s]", key, value));
        }
    }

    /**
     * <p>Gets the value at <code>key</code> cast to the requested type.</p>
     *
     * @param map the map to read from
     * @param key key to use to locate the content
     * @return the Object at <code>key</code> within the <code>map</code>
     * @throws RuntimeException if the key has no value
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(Map<String, Object> map, String key) {
        // Passes a null default, so the key is required.
        return (T) getObject(map, key, null);
    }

    /**
     * <p>Gets the value at <code>key</code> cast to the requested type.</p>
     *
     * @param map          the map to read from
     * @param key          key to use to locate the content
     * @param defaultValue value returned when the key has no value
     * @return the Object at <code>key</code> within the <code>map</code>
     * or <code>default value</code> if key not exist
     * @throws RuntimeException if the key has no value and no default value is given
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(Map<String, Object> map, String key, T defaultValue) {
        Object value = map.get(key);
        if (null == value) {
            if (null == defaultValue) {
                throw new RuntimeException(String.format("Key[%s] is required in map", key));
            }
            return defaultValue;
        }
        // This cast is unchecked; a value of the wrong type fails only where the caller uses the
        // result.
        return (T) value;
    }

    /**
     * Copies every entry as is; a null or empty map gives an empty Properties.
     */
    public static Properties toProperties(Map map) {
        Properties properties = new Properties();
        if (isNotEmpty(map)) {
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Properties is a Hashtable, so a null key or value throws NullPointerException
                // here.
                properties.put(key, value);
            }
        }
        return properties;
    }

    /**
     * Returns a new mutable map; a null bundle gives an empty map.
     */
    public static Map<String, Object> toMap(ResourceBundle resourceBundle) {
        Map<String, Object> map = new HashMap<>();
        if (null != resourceBundle) {
            // getKeys also lists keys inherited from parent bundles, so those are copied too.
            for (Enumeration enumeration = resourceBundle.getKeys(); enumeration.hasMoreElements(); ) {
                String key = (String) enumeration.nextElement();
                // Values keep their bundle type; they are not converted to strings.
                Object value = resourceBundle.getObject(key);
                map.put(key, value);
            }
        }
        return map;
    }
}
