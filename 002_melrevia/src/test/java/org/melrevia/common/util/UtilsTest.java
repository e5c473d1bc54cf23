/*
 * Exercises the static helpers of org.melrevia.common.util, one class per test. They cover date
 * formatting and parsing, strict unboxing, lenient JSON reading and writing, and typed map lookups
 * with required keys and defaults. They also cover running a process and joining its output, and
 * string concatenation.
 */
package org.melrevia.common.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

/**
 * DateUtils, ObjectUtils, JsonUtils, MapUtils, ProcessUtils and TextUtils.
 */
class UtilsTest {

    @Test
    void dateUtilsFormatsAndParses() {
        // 29 February of a leap year must parse and format back unchanged.
        Date date = DateUtils.toDatetime("2024-02-29 13:45:10");
        assertThat(DateUtils.toDatetimeString(date)).isEqualTo("2024-02-29 13:45:10");
        assertThat(DateUtils.toDateString(DateUtils.toDate(date))).isEqualTo("2024-02-29");
        // a datetime read with the date pattern gives midnight of that day
        assertThat(DateUtils.toDatetimeString(DateUtils.toDate("2024-02-29 13:45:10"))).isEqualTo("2024-02-29 00:00:00");
        assertThat(DateUtils.currentDateString()).isEqualTo(DateUtils.toDateString(DateUtils.currentDate()));
        // Text in another pattern throws instead of giving a wrong date.
        assertThatThrownBy(() -> DateUtils.toDate("29/02/2024")).isInstanceOf(RuntimeException.class);
    }

    @Test
    void objectUtilsUnboxesOnlyTheListedTypes() {
        // 4294967297 is 2^32 + 1, and narrowing a long to int keeps the low 32 bits, which give 1.
        assertThat(ObjectUtils.intValue(4294967297L)).isEqualTo(1);
        assertThat(ObjectUtils.longValue(7)).isEqualTo(7L);
        assertThat(ObjectUtils.doubleValue(1.5f)).isEqualTo(1.5);
        assertThat(ObjectUtils.floatValue(2.5)).isEqualTo(2.5f);
        assertThat(ObjectUtils.booleanValue(true)).isTrue();
        // null turns into the text Null, not an exception.
        assertThat(ObjectUtils.toString(null)).isEqualTo("Null");
        // Short is not among the handled types, so it throws instead of widening; null and a
        // String throw too.
        assertThatThrownBy(() -> ObjectUtils.intValue((short) 1)).isInstanceOf(RuntimeException.class);
        assertThatThrownBy(() -> ObjectUtils.doubleValue(null)).isInstanceOf(RuntimeException.class);
        assertThatThrownBy(() -> ObjectUtils.booleanValue("true")).isInstanceOf(RuntimeException.class);
    }

    public static class Bean {
        public String name;
        public List<Integer> values;
    }

    @Test
    void jsonUtilsReadsLenientlyAndWrites() {
        // Unquoted field names are accepted and the unknown property is ignored.
        Bean bean = JsonUtils.readValue("{name:\"n\", values:[1,2], unknown:true}", Bean.class);
        assertThat(bean.name).isEqualTo("n");
        assertThat(bean.values).containsExactly(1, 2);
        // Output is compact, with fields in declaration order.
        assertThat(JsonUtils.getJson(bean)).isEqualTo("{\"name\":\"n\",\"values\":[1,2]}");
        // A Jackson TypeReference keeps the element type, so the list holds Bean objects rather
        // than maps.
        List<Bean> beans = JsonUtils.readValue("[{\"name\":\"a\"}]", new com.fasterxml.jackson.core.type.TypeReference<List<Bean>>() { });
        assertThat(beans.get(0).name).isEqualTo("a");
        JsonNode node = JsonUtils.readValue("{\"a\":{\"b\":3}}");
        assertThat(node.path("a").path("b").asInt()).isEqualTo(3);
        assertThatThrownBy(() -> JsonUtils.readValue("{", Bean.class)).isInstanceOf(RuntimeException.class);
    }

    @Test
    void mapUtilsReadsRequiredAndDefaultedValues() {
        // The values have mixed types, and the getters convert between them: 5 becomes "5" and
        // "42" becomes 42.
        Map<String, Object> map = new HashMap<>(ImmutableMap.of("s", 5, "i", "42", "l", 9L, "d", "1.5", "b", "true"));
        map.put("list", Lists.newArrayList(1));
        map.put("map", ImmutableMap.of("k", "v"));
        assertThat(MapUtils.getString(map, "s")).isEqualTo("5");
        assertThat(MapUtils.getInt(map, "i")).isEqualTo(42);
        assertThat(MapUtils.getLong(map, "l")).isEqualTo(9L);
        assertThat(MapUtils.getDouble(map, "d")).isEqualTo(1.5);
        assertThat(MapUtils.getBoolean(map, "b")).isTrue();
        assertThat(MapUtils.<Integer>getList(map, "list")).containsExactly(1);
        assertThat(MapUtils.getMap(map, "map")).containsEntry("k", "v");
        assertThat(MapUtils.getInt(map, "none", 3)).isEqualTo(3);
        assertThat(MapUtils.<String>getObject(map, "none", "x")).isEqualTo("x");
        // A missing key with no default throws, with the key named in the message.
        assertThatThrownBy(() -> MapUtils.getString(map, "none")).hasMessage("Key[none] is required in map");
        // "1.5" isn't int text, and the error names both the key and the value.
        assertThatThrownBy(() -> MapUtils.getInt(map, "d")).isInstanceOf(NumberFormatException.class)
                .hasMessage("Key[d] should be an int, but was [1.5]");
        // A null map counts as empty.
        assertThat(MapUtils.isEmpty(null)).isTrue();

        Properties properties = MapUtils.toProperties(ImmutableMap.of("p", "q"));
        assertThat(properties.getProperty("p")).isEqualTo("q");
        ResourceBundle bundle = new java.util.ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] {{"r", 1}};
            }
        };
        assertThat(MapUtils.toMap(bundle)).containsEntry("r", 1);
    }

    @Test
    void processUtilsJoinsOutputThenErrors() {
        // Standard output comes first and standard error after it, with lines joined and no
        // separator.
        assertThat(ProcessUtils.execute(new String[] {"sh", "-c", "echo out1; echo out2; echo err >&2"}, "UTF-8"))
                .isEqualTo("out1out2err");
        String errors = StringUtils.repeat('e', 200_000);
        // 200,000 bytes go to standard error before the only output line, yet standard output
        // still comes first. The preemptive timeout turns a hang while the streams are read into a
        // failure.
        assertThat(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ProcessUtils.execute(
                new String[] {"sh", "-c", "head -c 200000 /dev/zero | tr '\\0' e >&2; echo out"}, "UTF-8"))).isEqualTo("out" + errors);
        assertThat(ProcessUtils.execute("pwd", "UTF-8")).isNotEmpty();
        // A command that can't be started throws.
        assertThatThrownBy(() -> ProcessUtils.execute("no-such-command-here", "UTF-8")).isInstanceOf(RuntimeException.class);
    }

    @Test
    void textUtilsConcatenates() {
        assertThat(TextUtils.concat("User", "Mapper")).isEqualTo("UserMapper");
        // No arguments give an empty string.
        assertThat(TextUtils.concat()).isEmpty();
    }
}
