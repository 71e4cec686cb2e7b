/*
 * Slot with an int ID and an image url, Serializable for passing as an extra. Unlike the other
 * models, its id field and accessors use the upper-case name ID.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 创建车队时车辆里的一个队友（ID 为 -1 的是添加按钮）
 */
public class GroupModel implements Serializable {
    private int ID;
    private String url;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
