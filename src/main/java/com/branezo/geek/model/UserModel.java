/*
 * Holds a profile summary, text fields for desc, logo, nick and sex plus a distance and a foots
 * count, in a Serializable bean with plain accessors.
 */
package com.branezo.geek.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private String desc;
    private String logo;
    private String nick;
    /**
     * Sex is any string, null until set.
     */
    private String sex;
    /**
     * Stored as a double while foots is an int; no unit or range is enforced.
     */
    private double distance;
    private int foots;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setFoots(int foots) {
        this.foots = foots;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNick() {
        return nick;
    }

    public int getFoots() {
        return foots;
    }

    public double getDistance() {
        return distance;
    }

    public String getSex() {
        return sex;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }
}
