/*
 * Writes objects as JSON text and reads JSON text into classes, generic types or a JsonNode tree,
 * all through one static Jackson ObjectMapper. The mapper is configured once in the static block,
 * and every read goes through getJsonParser. Checked IOExceptions are rethrown as
 * RuntimeException.
 */
package org.melrevia.common.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

/**
 * JSON helpers backed by a shared Jackson {@link ObjectMapper}.
 *
 */
public final class JsonUtils {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Without this, a JSON field that has no matching Java property would fail the whole read.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Returns the shared mapper itself, so changing its configuration affects every caller of this
     * class.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static String getJson(Object obj) {

        StringWriter stringWriter = new StringWriter();
        try {
            getObjectMapper().writeValue(stringWriter, obj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return stringWriter.toString();
    }

    public static <T> T readValue(String content, Class<T> clazz) {
        try {
            return getJsonParser(content).readValueAs(clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T readValue(String content, TypeReference<T> typeReference) {
        try {
            return getJsonParser(content).readValueAs(typeReference);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonParser getJsonParser(String content) throws IOException {
        JsonFactory jsonFactory = getObjectMapper().getFactory();
        JsonParser jsonParser = jsonFactory.createParser(content);
        // Set on each parser, so readValue calls made directly on the mapper do not get this
        // leniency.
        jsonParser.enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
        return jsonParser;
    }

    /**
     * 此为弱类型转换，应用场景为：
     *  1.不确定参数类型
     *  2.不能新建Java Beans
     * 谨慎使用此方法。
     */
    public static JsonNode readValue(String content) {
        return readValue(content, JsonNode.class);
    }
}
