/*
 * Logged-in user profile. SplashActivity parses it with fastjson from the auto-login reply and
 * stores it in Constant.loginModel, so the setter names decide which keys in the reply are filled
 * in.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 登录返回的用户信息
 */
public class LoginModel implements Serializable {
    private int id;
    private String nick;
    private String logo;
    private String desc;
    /**
     * -1 神秘，0 女，1 男
     */
    private int sex;
    /**
     * 1 允许通讯录匹配好友
     */
    private int isbook;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The ints default to 0, so a reply without sex reads as female under the codes above, and one
     * without isbook reads as not allowed.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsbook() {
        return isbook;
    }

    public void setIsbook(int isbook) {
        this.isbook = isbook;
    }
}
