/*
 * Chooses how slave pools are keyed and routed: WEIGHT uses weighted keys, the other value plain
 * names.
 */
package org.melrevia.starter.datasource.druid;

public enum RouterType {

    WEIGHT,
    RANDOM
}
