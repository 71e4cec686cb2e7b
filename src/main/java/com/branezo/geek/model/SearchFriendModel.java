/*
 * User found by a search, carrying only an id, a nickname and an avatar logo; it is Serializable
 * so it can be passed to another screen as an extra.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 搜索到的用户
 */
public class SearchFriendModel implements Serializable {
    private int id;
    private String nick;
    private String logo;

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
}
