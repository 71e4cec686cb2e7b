/*
 * Plain contact entry with a name and a phone; it is Serializable so it can travel as an Intent or
 * Bundle extra.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 通讯录里的一个联系人
 */
public class Book implements Serializable {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
