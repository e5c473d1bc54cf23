package org.melrevia.common.property;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Property configurer
 *
 */
public final class PropertyConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(PropertyConfigurer.class);

    /**
     * Filled once when the class loads and never changed afterwards; every lookup reads this
     * snapshot.
     */
    private static final ImmutableMap<String, String> propertiesMap;

    static {
        // A failure here escapes the static initializer, so the class becomes unusable and every
        // later access fails too.
        propertiesMap = initialize();
    }

    private PropertyConfigurer() {
    }

    /**
     * {@linkplain String} value of property name
     *
     * @param name property name
     * @return property value
     */
    public static String stringValue(String name) {
        String value = propertiesMap.get(name);
        // A name missing from every loaded file throws NullPointerException instead of returning
        // null.
        Preconditions.checkNotNull(value, "Property name: [" + name + "] not has mapping value");
        return value;
    }

    /**
     * Format {@linkplain String} value of property name
     *
     * @param name   property name
     * @param params parameters to format
     * @return property value
     */
    public static String stringValue(String name, Object[] params) {
        String value = stringValue(name);
        // MessageFormat rules apply: "Timeout {0} s" with {30} gives "Timeout 30 s", and a single
        // quote starts a quoted literal.
        return MessageFormat.format(value, params);
    }

    /**
     * {@linkplain Integer} value of property name
     *
     * @param name property name
     * @return property value
     */
    public static int intValue(String name) {
        return Integer.valueOf(stringValue(name));
    }

    /**
     * {@linkplain Double} value of property name
     *
     * @param name property name
     * @return property value
     */
    public static double doubleValue(String name) {
        return Double.valueOf(stringValue(name));
    }

    /**
     * {@linkplain java.lang.Boolean} value of property name
     *
     * @param name property name
     * @return property value
     */
    public static boolean booleanValue(String name) {
        // Anything but "true", ignoring case, gives false rather than an error, so "yes" reads as
        // false.
        return Boolean.valueOf(stringValue(name));
    }

    // initialize properties configuration

    private static ImmutableMap<String, String> initialize() {
        Map<String, String> defaultsMap = Maps.newHashMap();
        try {
            // Works only when the classpath root is a directory on disk; File(URI) accepts only
            // file: URIs.
            File rootPath = new File(PropertyConfigurer.class.getResource("/").toURI());
            // recursive scanning all files with suffix of "properties" in classpath
            Collection<File> propertyFiles = FileUtils.listFiles(rootPath, new String[]{"properties"}, true);
            for (File file : propertyFiles) {
                Properties properties = new Properties();
                try (FileInputStream input = new FileInputStream(file)) {
                    properties.load(input);
                }

                logger.info("Loaded property file [{}]", file.getAbsoluteFile());

                properties.stringPropertyNames().forEach(name -> {
                    // A key may appear in only one file across the whole scan; the first repeat
                    // aborts loading.
                    if (defaultsMap.containsKey(name)) {
                        throw new IllegalArgumentException("Property file contains duplicate key [" + name + "]");
                    }
                    defaultsMap.put(name, properties.getProperty(name));
                });
            }
            return ImmutableMap.<String, String>builder().putAll(defaultsMap).build();

        } catch (URISyntaxException | IOException e) {
            logger.error("Load property file failed", e);
            throw new RuntimeException(e);
        }
    }
}
