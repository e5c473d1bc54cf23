/*
 * Narrows a boxed number or boolean held in an Object to a primitive. Each method accepts only a
 * fixed set of wrapper types and throws RuntimeException for anything else, null included.
 * toString instead maps null to the text Null and logs a warning.
 */
package org.melrevia.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObjectUtils {

    private static final Logger logger = LoggerFactory.getLogger(ObjectUtils.class);

    /**
     * convert Object to {@link Integer} primitive
     *
     * @param result return value
     * @return int primitive value
     */
    public static int intValue(Object result) {

        if (result instanceof Long) {
            // Long to int keeps only the low 32 bits, so 4294967297L becomes 1.
            return ((Long) result).intValue();
        }

        if (result instanceof Integer) {
            return (Integer) result;
        }

        // A Short, Byte or BigInteger is rejected here even though it holds a whole number.
        throw new RuntimeException("The argument 'result' should be a Integer or Long, but was [" + result + "]");
    }

    public static long longValue(Object result) {

        if (result instanceof Long) {
            return (Long) result;
        }

        if (result instanceof Integer) {
            return ((Integer) result).longValue();
        }

        throw new RuntimeException("The argument 'result' should be a Integer or Long, but was [" + result + "]");
    }

    public static float floatValue(Object result) {

        if (result instanceof Double) {
            // Double to float rounds to the nearest float, and values beyond float range become
            // infinite: 1e39 turns into Infinity.
            return ((Double) result).floatValue();
        }

        if (result instanceof Float) {
            return (Float) result;
        }

        throw new RuntimeException("The argument 'result' should be a Float or Double, but was [" + result + "]");
    }

    public static double doubleValue(Object result) {

        if (result instanceof Double) {
            return (Double) result;
        }

        if (result instanceof Float) {
            return ((Float) result).doubleValue();
        }

        throw new RuntimeException("The argument 'result' should be a Float or Double, but was [" + result + "]");
    }

    public static boolean booleanValue(Object result) {

        if (result instanceof Boolean) {
            return (Boolean) result;
        }

        throw new RuntimeException("The argument 'result' should be a Boolean, but was [" + result + "]");
    }

    public static String toString(Object object) {
        if (null == object) {
            logger.warn("The argument 'object' should be not Null");
            // Callers cannot tell a null argument from an object whose toString returns the text
            // Null.
            return "Null";
        }
        return object.toString();
    }
}
