/*
 * Holds one detailed record: text fields such as address, city, nick, time and desc, integer
 * fields whose names come in pairs such as zan and iszan, and a list of ValsEntity entries, each
 * of which may carry its own ReplysEntity list. Readers walk vals, then each entry's replys. Every
 * accessor is a plain store or return with no validation, and the list getters return the stored
 * list itself.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

public class FootDetailsModel implements Serializable {
    private String address;
    private String city;
    /**
     * Zan, col and val are stored apart from iszan, iscol and isval; changing one field of a pair
     * never updates the other, so callers must set both.
     */
    private int zan;
    private int mid;
    private int col;
    private int isval;
    private int iscol;
    private int id;
    private int iszan;
    private int val;
    private String nick;
    private String face;
    private String lname;
    private String logo;
    /**
     * Time is kept as text exactly as given; no parsing or format check happens here.
     */
    private String time;
    private String desc;
    /**
     * Null until setVals runs, and afterwards whatever list was passed, so readers can meet null,
     * an empty list or a filled one.
     */
    private List<ValsEntity> vals;

    public void setIszan(int iszan) {
        this.iszan = iszan;
    }

    public void setVal(int val) {
        this.val = val;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setIsval(int isval) {
        this.isval = isval;
    }

    public void setIscol(int iscol) {
        this.iscol = iscol;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getVals.
     */
    public void setVals(List<ValsEntity> vals) {
        this.vals = vals;
    }

    public int getIszan() {
        return iszan;
    }

    public int getVal() {
        return val;
    }

    public int getCol() {
        return col;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getZan() {
        return zan;
    }

    public int getMid() {
        return mid;
    }

    public int getIsval() {
        return isval;
    }

    public int getIscol() {
        return iscol;
    }

    public String getNick() {
        return nick;
    }

    public String getFace() {
        return face;
    }

    public String getLname() {
        return lname;
    }

    public String getLogo() {
        return logo;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the stored reference, so adding or removing entries through it alters this model
     * directly.
     */
    public List<ValsEntity> getVals() {
        return vals;
    }

    /**
     * One entry under vals, with its own name, logo, time and desc and an optional nested replys
     * list; its mid is independent of the outer record's mid.
     */
    public static class ValsEntity {
        private String name;
        private int mid;
        private String logo;
        private int id;
        private String time;
        private String desc;
        /**
         * Null until setReplys is called; this is the deepest list in the tree.
         */
        private List<ReplysEntity> replys;

        public void setName(String name) {
            this.name = name;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setReplys(List<ReplysEntity> replys) {
            this.replys = replys;
        }

        public String getName() {
            return name;
        }

        public int getMid() {
            return mid;
        }

        public String getLogo() {
            return logo;
        }

        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }

        public List<ReplysEntity> getReplys() {
            return replys;
        }

        /**
         * Leaf of the tree, holding only scalar text and integer fields and no further lists.
         */
        public static class ReplysEntity {
            /**
             * Rime and time are separate fields with separate accessors; setting one leaves the
             * other untouched.
             */
            private String rime;
            private int mid;
            private String logo;
            private String name;
            private String time;
            private String desc;

            public void setName(String name) {
                this.name = name;
            }

            public void setMid(int mid) {
                this.mid = mid;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setRime(String rime) {
                this.rime = rime;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getName() {
                return name;
            }

            public int getMid() {
                return mid;
            }

            public String getLogo() {
                return logo;
            }

            public String getRime() {
                return rime;
            }

            public String getTime() {
                return time;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
