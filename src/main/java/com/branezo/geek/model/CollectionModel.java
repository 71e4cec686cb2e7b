/*
 * Carries a count plus a list of RootEntity groups, each pairing a city with its ColsEntity items,
 * so readers walk root, then cols. Every nested class also implements Serializable.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

public class CollectionModel implements Serializable {
    /**
     * Nothing ties total to the size of root; both must be set by whoever fills the model.
     */
    private int total;
    private List<RootEntity> root;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRoot(List<RootEntity> root) {
        this.root = root;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, so edits through it change this model; it is null until
     * setRoot is called.
     */
    public List<RootEntity> getRoot() {
        return root;
    }

    public static class RootEntity implements Serializable {
        private String city;
        private List<ColsEntity> cols;

        public void setCity(String city) {
            this.city = city;
        }

        public void setCols(List<ColsEntity> cols) {
            this.cols = cols;
        }

        public String getCity() {
            return city;
        }

        public List<ColsEntity> getCols() {
            return cols;
        }

        public static class ColsEntity implements Serializable {
            private int id;
            private String face;

            public void setFace(String face) {
                this.face = face;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getFace() {
                return face;
            }

            public int getId() {
                return id;
            }
        }
    }
}
