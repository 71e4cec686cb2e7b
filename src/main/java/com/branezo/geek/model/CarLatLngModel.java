/*
 * Plain Serializable bean holding two coordinates and several integer fields; each accessor stores
 * or returns its value unchecked.
 */
package com.branezo.geek.model;

import java.io.Serializable;

public class CarLatLngModel implements Serializable {

    private int Id;
    private int Mid;
    private int Num;
    /**
     * Lat and Lng accept any double and default to 0.0, so an unset instance reads as 0,0.
     */
    private double Lat;
    private double Lng;
    private int Isdrive;

    public int getIsdrive() {
        return Isdrive;
    }

    public void setIsdrive(int isdrive) {
        // Works without this. only because the parameter differs from the field in case.
        Isdrive = isdrive;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getMid() {
        return Mid;
    }

    public void setMid(int mid) {
        Mid = mid;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }
}
