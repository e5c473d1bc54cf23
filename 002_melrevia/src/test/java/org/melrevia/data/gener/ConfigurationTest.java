/*
 * Builds a Configuration from name=value strings. It checks trimming, that a repeated name keeps
 * its last value, and the errors for malformed or unknown names.
 */
package org.melrevia.data.gener;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

/**
 * Settings from name=value arguments.
 */
class ConfigurationTest {

    @Test
    void readsNameValueArguments() {
        // The URL keeps its own '=', so only the first '=' splits the name from the value.
        Configuration configuration = new Configuration(new String[] {
            " jdbcUrl = jdbc:mariadb://h/db?a=b ", "tableList=film,city", "tableList=city"});
        assertThat(configuration.getJdbcUrl()).isEqualTo("jdbc:mariadb://h/db?a=b");
        assertThat(configuration.getTableList()).isEqualTo("city");
        assertThat(configuration.getBuildPath()).isNull();

        assertThatThrownBy(() -> new Configuration(new String[] {"buildPath"})).isInstanceOf(IllegalArgumentException.class)
                .hasMessage("Chunk [buildPath] is not a valid argument");
        // An unknown name fails with a NoSuchMethodException cause, so names are matched to
        // methods by reflection.
        assertThatThrownBy(() -> new Configuration(new String[] {"unknown=1"})).isInstanceOf(RuntimeException.class)
                .hasCauseInstanceOf(NoSuchMethodException.class);
    }
}
