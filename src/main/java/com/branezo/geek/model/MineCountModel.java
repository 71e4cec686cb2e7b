/*
 * Carries a set of totals, four integers and a distance, as a Serializable bean with unchecked
 * accessors.
 */
package com.branezo.geek.model;

import java.io.Serializable;

public class MineCountModel implements Serializable {
    private int foots;
    private int msgs;
    /**
     * Distance is a double, so it can hold fractions that the integer totals cannot.
     */
    private double distance;

    public void setMsgs(int msgs) {
        this.msgs = msgs;
    }

    /**
     * Declared after a method, but field order has no effect on behaviour; all default to 0.
     */
    private int collect;
    private int friends;

    public int getMsgs() {
        return msgs;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFoots(int foots) {
        this.foots = foots;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getFoots() {
        return foots;
    }

    public int getCollect() {
        return collect;
    }

    public int getFriends() {
        return friends;
    }
}
