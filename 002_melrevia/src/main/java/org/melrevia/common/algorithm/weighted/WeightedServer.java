/*
 * Holds a server address and its configured weight, plus two counters that WeightedRouter updates.
 * The current weight rises and falls on each pick, and the effective weight starts equal to
 * weight. The counter accessors are package-private, so only classes in this package drive them.
 * Equality and hash code use address and weight only, so counter values never affect them.
 */
package org.melrevia.common.algorithm.weighted;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 表示具备权重信息的服务器
 */
public class WeightedServer
{

    /** 服务器地址 */
    private String server;

    /** 权重值（配置值）*/
    private int weight;

    /** 算法需要用的权重值，动态变化的 */
    private AtomicInteger currentWeight;

    /** 算法需要用的权重值，初始化赋值为weight值 */
    private AtomicInteger effectiveWeight;

    public WeightedServer(String server, int weight)
    {
        this.weight = weight;
        this.server = server;
        this.effectiveWeight = new AtomicInteger(weight);
        this.currentWeight = new AtomicInteger(0);
    }

    public String getServer()
    {
        return server;
    }

    public int getWeight()
    {
        return weight;
    }

    int getCurrentWeight()
    {
        return this.currentWeight.get();
    }

    int addAndGetCurrentWeight(int delta)
    {
        return this.currentWeight.addAndGet(delta);
    }

    /**
     * Replaces the AtomicInteger instead of setting its value; WeightedRouter calls this only
     * inside its synchronized reset.
     */
    void setCurrentWeight(int value)
    {
        this.currentWeight = new AtomicInteger(value);
    }

    int getEffectiveWeight()
    {
        return effectiveWeight.get();
    }

    int addAndGetEffectiveWeight(int delta)
    {
        return effectiveWeight.addAndGet(delta);
    }

    void setEffectiveWeight(int value)
    {
        this.effectiveWeight = new AtomicInteger(value);
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof WeightedServer) {
            WeightedServer other = (WeightedServer) object;
            return new EqualsBuilder().append(server, other.getServer()).append(weight, other.getWeight()).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(server).append(weight).toHashCode();
    }

    @Override
    public String toString()
    {
        // The reflection output lists every field, including both counters.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
