/*
 * Pairs a server value with a positive weight and has no setters; the constructor throws
 * IllegalArgumentException for a weight of 0 or less and NullPointerException for a null server.
 */
package org.melrevia.common.algorithm.hash;

import com.google.common.base.Preconditions;

public class WeightedShard<T>
{

    private T t;

    private int weight;

    public WeightedShard(T t, int weight)
    {
        this.t = t;
        this.weight = weight;
        checkArguments();
    }

    private void checkArguments()
    {
        Preconditions.checkArgument(this.weight > 0, "The argument 'weight' must be great than zero");
        Preconditions.checkNotNull(this.t);
    }

    public T getServer()
    {
        return t;
    }

    public int getWeight()
    {
        return weight;
    }

}
