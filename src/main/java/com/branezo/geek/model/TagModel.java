/*
 * Route tag with an id and a name plus a lat and lng position stored as doubles that stay 0.0
 * until set. It is Serializable so it can be passed between screens.
 */
package com.branezo.geek.model;

import java.io.Serializable;

/**
 * 线路标签
 */
public class TagModel implements Serializable {
    private int id;
    private String name;
    private double lat;
    private double lng;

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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
