/*
 * One list of a user's routes. total is a count kept next to the root list, and each RootEntity
 * holds one route's id, name, photo, count and distance.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的线路列表
 */
public class MineFootModel implements Serializable {
    /**
     * Stored separately from root, so it can differ from root.size(); neither value should be
     * derived from the other.
     */
    private int total;
    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<RootEntity> root;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RootEntity> getRoot() {
        return root;
    }

    public void setRoot(List<RootEntity> root) {
        this.root = root;
    }

    /**
     * Static nested class that does not implement Serializable itself, even though the outer class
     * does.
     */
    public static class RootEntity {
        private int id;
        private String name;
        private String photo;
        private int count;
        private double distance;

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

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }
    }
}
