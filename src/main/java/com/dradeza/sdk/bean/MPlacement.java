/*
 * Describes one sub-placement with a key, a name and two integers, weights and at_rate, stored
 * without validation. Placement holds these in a map keyed by string.
 */
package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public class MPlacement {

    private String key;

    private String name;

    private int weights;

    private int at_rate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeights() {
        return weights;
    }

    public void setWeights(int weights) {
        this.weights = weights;
    }

    public int getAt_rate() {
        return at_rate;
    }

    public void setAt_rate(int at_rate) {
        this.at_rate = at_rate;
    }

    @Override
    public String toString() {
        // Every value, the integers included, comes out as a quoted string, so a reader of this
        // text gets weights and at_rate as strings such as "5".
        return "{" +
                "\"key\":" + '\"'+ key + '\"'+
                ", \"name\":\"" + name + '\"'+
                ", \"weights\":\"" + weights + '\"'+
                ", \"at_rate\":\"" + at_rate + '\"'+
                '}';
    }
}
