/*
 * Team record holding only an id and a name; it is Serializable so it can be passed between
 * screens as an extra.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 一个车队
 */
public class CarModel implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
