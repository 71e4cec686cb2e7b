/*
 * Holds one record as a flat bean: text fields such as address, city, nick, face, logo, time and
 * desc, plus integer fields such as count, zan, col, val, iszan, iscol and isval. Unlike the
 * detail model it has no nested lists, so everything sits on a single level. Accessors only store
 * and return, with no checks.
 */
package com.branezo.geek.model;

import java.io.Serializable;

public class MainModel implements Serializable {
    private String address;
    private String city;
    /**
     * Col, val and zan are separate from iscol, isval and iszan; updating one never adjusts its
     * partner.
     */
    private int col;
    private int val;
    private String face;
    /**
     * Count has no link to any other field here; ints default to 0 and strings to null until set.
     */
    private int count;
    private int mid;
    private int zan;
    private String logo;
    private int id;
    /**
     * Time is plain text, stored exactly as passed.
     */
    private String time;
    private String desc;
    private int iscol;
    private int isval;
    private int iszan;
    private String nick;


    public void setVal(int val) {
        this.val = val;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getVal() {
        return val;
    }

    public String getNick() {
        return nick;
    }

    public int getMid() {
        return mid;
    }

    public int getCol() {
        return col;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getCount() {
        return count;
    }

    public int getZan() {
        return zan;
    }

    public String getLogo() {
        return logo;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public int getIscol() {
        return iscol;
    }

    /**
     * Accepts any int; nothing limits the flag fields to particular values.
     */
    public void setIscol(int iscol) {
        this.iscol = iscol;
    }

    public int getIsval() {
        return isval;
    }

    public void setIsval(int isval) {
        this.isval = isval;
    }

    public int getIszan() {
        return iszan;
    }

    public void setIszan(int iszan) {
        this.iszan = iszan;
    }
}
