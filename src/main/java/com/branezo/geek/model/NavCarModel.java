/*
 * One car during team navigation: its id, its owner mid, the rider ids in mids, a num count, and
 * its position as lat and lng doubles.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

/**
 * 导航时车队里的一辆车
 */
public class NavCarModel implements Serializable {
    private int id;
    /**
     * 车主
     */
    private int mid;
    /**
     * 车上的队友
     */
    private List<Integer> mids;
    private int num;
    /**
     * lat and lng stay 0.0 until set, so a car whose position was never set appears at zero
     * latitude and zero longitude.
     */
    private double lat;
    private double lng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<Integer> getMids() {
        return mids;
    }

    public void setMids(List<Integer> mids) {
        this.mids = mids;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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
