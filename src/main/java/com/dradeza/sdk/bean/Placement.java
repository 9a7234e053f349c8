/*
 * Holds the settings for one placement, read from configuration, together with a read-only map of
 * its sub-placements. The id is kept in both int and String form, and setId is the only writer of
 * either, so the two stay in step. Before setId runs, the int is 0 and the String is null.
 */
package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

import java.util.Collections;
import java.util.Map;

/**
 * 用来存放配置文件数据
 */
@NotProguard
public class Placement {

    private String idString;
    private int idInt;

    private boolean gt;
    private boolean admuing;
    private int tg;
    private int type;
    private int pop_space;
    private int max_alert;
    private int weights;
    private String ic_url;
    /**
     * Starts as an empty map rather than null, so getMplacements can be iterated before any setter
     * call.
     */
    private Map<String,MPlacement> mplacements = Collections.emptyMap();


    public int getIdInt() {
        return idInt;
    }

    public String getId() {
        return idString;
    }

    /**
     * For example, setId(12) stores 12 and "12", so getId returns "12" without converting on each
     * call.
     */
    public void setId(int id) {
        this.idInt = id;
        this.idString = String.valueOf(id);
    }

    public boolean isGt() {
        return gt;
    }

    public void setGt(boolean gt) {
        this.gt = gt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPop_space() {
        return pop_space;
    }

    public void setPop_space(int pop_space) {
        this.pop_space = pop_space;
    }

    public int getMax_alert() {
        return max_alert;
    }

    public void setMax_alert(int max_alert) {
        this.max_alert = max_alert;
    }

    public int getWeights() {
        return weights;
    }

    public void setWeights(int weights) {
        this.weights = weights;
    }

    public String getIc_url() {
        return ic_url;
    }

    public void setIc_url(String ic_url) {
        this.ic_url = ic_url;
    }

    public Map<String, MPlacement> getMplacements() {
        return mplacements;
    }

    public void setMplacements(Map<String, MPlacement> mplacements) {
        // Wraps the caller's map in a read-only view. Callers of getMplacements can't change it,
        // but later changes the caller makes to the passed map still show through, and passing
        // null throws.
        this.mplacements = Collections.unmodifiableMap(mplacements);
    }

    public boolean getAdmuing() {
        return admuing;
    }

    public void setAdmuing(boolean admuing) {
        this.admuing = admuing;
    }

    public int getTg() {
        return tg;
    }

    public void setTg(int tg) {
        this.tg = tg;
    }

    @Override
    public String toString() {
        return "{" +
                "\"id\":" + "\"" + idInt + '\"' +
                ", \"admuing\":" + "\"" + admuing + '\"' +
                ", \"tg\":" + "\"" + tg + '\"' +
                ", \"gt\":\"" + gt + '\"' +
                ", \"type\":\"" + type + '\"' +
                ", \"pop_space\":\"" + pop_space + '\"' +
                ", \"max_alert\":\"" + max_alert + '\"' +
                ", \"weights\":\"" + weights + '\"' +
                ", \"ic_url\":\"" + ic_url + '\"' +
                ", \"mplacements\":" + mplacements +
                '}';
    }
}
