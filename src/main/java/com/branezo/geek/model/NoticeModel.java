/*
 * One notification: the sender's nick and logo, a time string, a message, and integer type and
 * state codes that screens compare against the values listed on those fields.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 一条通知
 */
public class NoticeModel implements Serializable {
    private int id;
    private String nick;
    private String logo;
    /**
     * The time is kept as text exactly as received; nothing here parses it.
     */
    private String time;
    private String msg;
    /**
     * 1 好友请求，0 普通消息
     */
    private int type;
    /**
     * 0 未处理，1 已同意，2 已拒绝
     */
    private int state;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    /**
     * Only sets the field, so a local change such as 0 to 1 after accepting a request does not
     * reach the server by itself.
     */
    public void setState(int state) {
        this.state = state;
    }
}
