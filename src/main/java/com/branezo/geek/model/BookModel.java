/*
 * Result of matching one phone-book number. phone, isrege, isfriend, fid and logo hold the match
 * data, while the app fills in name and firstletter locally for display and grouping. It is
 * Serializable, so a match can be passed between screens as an extra.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 通讯录号码的匹配结果
 */
public class BookModel implements Serializable {
    private String phone;
    /**
     * 1 已注册
     */
    private int isrege;
    /**
     * 1 已是好友
     */
    private int isfriend;
    private int fid;
    private String logo;
    /**
     * 联系人名字，本地填入
     */
    private String name;
    /**
     * 拼音首字母，本地填入
     */
    private String firstletter;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * These return raw ints; a new object has 0 in both isrege and isfriend until they are set,
     * which under the codes above reads as not registered and not a friend.
     */
    public int getIsrege() {
        return isrege;
    }

    public void setIsrege(int isrege) {
        this.isrege = isrege;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstletter() {
        return firstletter;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }
}
