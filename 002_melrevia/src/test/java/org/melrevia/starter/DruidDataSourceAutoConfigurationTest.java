/*
 * Starts DruidDataSourceAutoConfiguration with a master and two weighted slaves that all point at
 * the same database, so only each pool's connect count shows where a query went. Reader's
 * SLAVE-annotated method sends its query through the router, while its plain method runs on the
 * default target, the master. One test uses the WEIGHT router and one the RANDOM router, and both
 * read the counts after a fixed number of calls.
 */
package org.melrevia.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.druid.filter.logging.Slf4jLogFilter;
import com.alibaba.druid.filter.stat.StatFilter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.wall.WallFilter;

import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.melrevia.data.access.datasource.AbstractRoutingDataSourceAdapter;
import org.melrevia.data.access.datasource.DataSourceRouter;
import org.melrevia.data.access.datasource.DynamicRoutingDataSource;
import org.melrevia.data.access.datasource.WeightedRoutingDataSource;
import org.melrevia.starter.datasource.druid.DruidDataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.assertj.AssertableApplicationContext;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Multi-data-source auto-configuration against the MariaDB that services.sh starts: which pool
 * serves a query tells the routing.
 */
class DruidDataSourceAutoConfigurationTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/sakila";

    /**
     * AOP auto-configuration is included so that advice can apply to Reader's annotated method.
     * Reader is registered as a bean and gets its DataSource through the constructor.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(DruidDataSourceAutoConfiguration.class, AopAutoConfiguration.class))
            .withBean(Reader.class)
            .withPropertyValues("melrevia.autoconfig.multiDataSource.enabled=true",
                    "melrevia.autoconfig.multiDataSource.driverClass=org.mariadb.jdbc.Driver",
                    "melrevia.autoconfig.multiDataSource.master.jdbcUrl=" + URL,
                    "melrevia.autoconfig.multiDataSource.master.user=melrevia",
                    "melrevia.autoconfig.multiDataSource.master.password=melrevia",
                    "melrevia.autoconfig.multiDataSource.slaves[0].name=slave1",
                    "melrevia.autoconfig.multiDataSource.slaves[0].weight=3",
                    "melrevia.autoconfig.multiDataSource.slaves[0].jdbcUrl=" + URL,
                    "melrevia.autoconfig.multiDataSource.slaves[0].user=melrevia",
                    "melrevia.autoconfig.multiDataSource.slaves[0].password=melrevia",
                    "melrevia.autoconfig.multiDataSource.slaves[1].name=slave2",
                    "melrevia.autoconfig.multiDataSource.slaves[1].weight=1",
                    "melrevia.autoconfig.multiDataSource.slaves[1].jdbcUrl=" + URL,
                    "melrevia.autoconfig.multiDataSource.slaves[1].user=melrevia",
                    "melrevia.autoconfig.multiDataSource.slaves[1].password=melrevia");

    @Test
    void weightRoutesAnnotatedCallsToSlavesByWeightAndTheRestToTheMaster() {
        runner.withPropertyValues("melrevia.autoconfig.multiDataSource.routerType=WEIGHT").run(context -> {
            AbstractRoutingDataSourceAdapter routing = context.getBean(AbstractRoutingDataSourceAdapter.class);
            assertThat(routing).isInstanceOf(WeightedRoutingDataSource.class);
            assertThat(context.getBean(PlatformTransactionManager.class)).isInstanceOf(DataSourceTransactionManager.class);
            DruidDataSource master = routing.getDefaultTargetDataSource();
            assertThat(master.getProxyFilters()).hasAtLeastOneElementOfType(Slf4jLogFilter.class)
                    .hasAtLeastOneElementOfType(WallFilter.class).hasAtLeastOneElementOfType(StatFilter.class);

            Reader reader = context.getBean(Reader.class);
            // Four slave calls against weights 3 and 1 should give three connections to one slave
            // and one to the other.
            for (int i = 0; i < 4; i++) {
                reader.fromSlave();
            }
            // This unannotated call is the only one expected on the master, hence a count of 1.
            reader.fromDefault();

            assertThat(master.getConnectCount()).isEqualTo(1);
            // The counts are checked in any order, since the assertion does not tie a count to a
            // slave name.
            assertThat(slaveConnectCounts(context)).containsExactlyInAnyOrder(3L, 1L);
        });
    }

    @Test
    void randomRoutesAnnotatedCallsToASlave() {
        runner.withPropertyValues("melrevia.autoconfig.multiDataSource.routerType=RANDOM").run(context -> {
            AbstractRoutingDataSourceAdapter routing = context.getBean(AbstractRoutingDataSourceAdapter.class);
            assertThat(routing).isInstanceOf(DynamicRoutingDataSource.class);

            // A single slave call goes to one randomly picked slave. The counts are therefore 0
            // and 1 in either order, and the master stays at zero.
            context.getBean(Reader.class).fromSlave();

            assertThat(((DruidDataSource) routing.getDefaultTargetDataSource()).getConnectCount()).isZero();
            assertThat(slaveConnectCounts(context)).containsExactlyInAnyOrder(0L, 1L);
        });
    }

    private static List<Long> slaveConnectCounts(AssertableApplicationContext context) {
        // Counts for each slave pool, in the order getTargetDataSources lists them.
        List<DruidDataSource> slaves = context.getBean(AbstractRoutingDataSourceAdapter.class).getTargetDataSources();
        return slaves.stream().map(DruidDataSource::getConnectCount).collect(Collectors.toList());
    }

    static class Reader {

        private final JdbcTemplate jdbcTemplate;

        Reader(DataSource dataSource) {
            this.jdbcTemplate = new JdbcTemplate(dataSource);
        }

        @DataSourceRouter("SLAVE")
        public int fromSlave() {
            // The query runs inside fromSlave, so it uses whatever source the annotation selected;
            // a self-call like this one is not intercepted a second time.
            return fromDefault();
        }

        public int fromDefault() {
            // Any query that opens a connection would do; counting rows in city needs only the
            // sakila schema.
            return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM city", Integer.class);
        }
    }
}
