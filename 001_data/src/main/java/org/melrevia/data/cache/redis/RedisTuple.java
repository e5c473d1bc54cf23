/*
 * Immutable pair of a sorted-set member and its score, both fixed by the constructor.
 */
package org.melrevia.data.cache.redis;

/**
 * Sorted set 成员及其分值
 */
public class RedisTuple<T> {

    private final T element;

    private final double score;

    public RedisTuple(T element, double score) {
        this.element = element;
        this.score = score;
    }

    public T getElement() {
        return element;
    }

    public double getScore() {
        return score;
    }
}
