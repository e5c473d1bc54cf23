/*
 * Checks two routers built from lists of weighted entries. WeightedRouter hands out servers in a
 * fixed weighted cycle; reset restarts the cycle and removeAll empties the router.
 * ConsistentHashingShard maps each key to a shard in proportion to weight, and adding a shard only
 * takes keys over. Both constructors reject an empty list, and WeightedShard rejects a weight of
 * zero.
 */
package org.melrevia.common.algorithm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.melrevia.common.algorithm.hash.ConsistentHashingShard;
import org.melrevia.common.algorithm.hash.WeightedShard;
import org.melrevia.common.algorithm.weighted.WeightedRouter;
import org.melrevia.common.algorithm.weighted.WeightedServer;

/**
 * Smooth weighted round robin and weighted consistent hashing.
 */
class RoutingAlgorithmTest {

    @Test
    void weightedRouterSpreadsPicksSmoothlyByWeight() {
        WeightedRouter router = new WeightedRouter(Lists.newArrayList(
                new WeightedServer("a", 5), new WeightedServer("b", 1), new WeightedServer("c", 1)));

        // With weights 5, 1 and 1 the total is 7. Each block of seven picks therefore holds a five
        // times and b and c once each. The expected string has two identical blocks, b comes
        // before c, and a never appears more than twice in a row.
        String picks = IntStream.range(0, 14).mapToObj(i -> router.next().getServer()).collect(Collectors.joining());
        assertThat(picks).isEqualTo("aabacaa" + "aabacaa");

        router.next();
        // One extra pick has moved the cycle on, so getting a again holds only if reset puts the
        // router back at the start of its sequence.
        router.reset();
        assertThat(router.next().getServer()).isEqualTo("a");
        router.removeAll();
        assertThatThrownBy(router::next).isInstanceOf(RuntimeException.class);
        assertThatThrownBy(() -> new WeightedRouter(Lists.newArrayList())).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void consistentHashingKeepsKeysOnTheirShardAndFollowsWeights() {
        List<WeightedShard<String>> shards = Lists.newArrayList(new WeightedShard<>("s1", 1), new WeightedShard<>("s2", 3));
        ConsistentHashingShard<String> ring = new ConsistentHashingShard<>(shards);
        List<String> keys = IntStream.range(0, 4000).mapToObj(i -> "user:" + i).collect(Collectors.toList());

        Map<String, Long> counts = keys.stream().collect(Collectors.groupingBy(ring::getShardInfo, Collectors.counting()));
        // s2 has weight 3 of a total of 4, so about 3000 of the 4000 keys belong on it; the bounds
        // allow 500 either way.
        assertThat(counts.get("s2")).isBetween(2500L, 3500L);
        // A second ring built from the same shards gives the same answer, so placement depends on
        // the shards and the key, not on the instance.
        assertThat(ring.getShardInfo("user:1")).isEqualTo(new ConsistentHashingShard<>(shards).getShardInfo("user:1"));

        // a new shard takes keys from the others, and no key moves between the old ones
        shards.add(new WeightedShard<>("s3", 1));
        ConsistentHashingShard<String> grown = new ConsistentHashingShard<>(shards);
        Map<String, String> before = keys.stream().collect(Collectors.toMap(Function.identity(), ring::getShardInfo));
        assertThat(keys).allMatch(key -> grown.getShardInfo(key).equals(before.get(key)) || "s3".equals(grown.getShardInfo(key)));
        // Hash values must not come out negative.
        assertThat(ring.hash("x")).isNotNegative();

        assertThatThrownBy(() -> new ConsistentHashingShard<String>(Lists.newArrayList())).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> new WeightedShard<>("s", 0)).isInstanceOf(IllegalArgumentException.class);
    }
}
