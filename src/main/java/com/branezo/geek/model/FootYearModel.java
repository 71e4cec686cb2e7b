/*
 * Mirrors the day-based tree one level coarser: RootEntity entries labelled by year hold
 * DataEntity entries per month, each with a count, a city and FootsEntity items pairing a logo
 * with an integer. Readers walk root, data, then foots, and every list getter hands back the
 * stored list, null until set.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

public class FootYearModel implements Serializable {
    /**
     * Independent of root; nothing recomputes or checks it against the list length.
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

    public List<RootEntity> getRoot() {
        return root;
    }

    public static class RootEntity {
        /**
         * The year lives only at this level, so a DataEntity read on its own does not carry it.
         */
        private String year;
        private List<DataEntity> data;

        public void setYear(String year) {
            this.year = year;
        }

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public String getYear() {
            return year;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public static class DataEntity {
            /**
             * Count and foots are set separately and may disagree.
             */
            private int count;
            /**
             * Month is text here, not a number; no parsing or range check is done.
             */
            private String month;
            private String city;
            private List<FootsEntity> foots;

            public void setCount(int count) {
                this.count = count;
            }

            public void setMonth(String month) {
                this.month = month;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setFoots(List<FootsEntity> foots) {
                this.foots = foots;
            }

            public int getCount() {
                return count;
            }

            public String getMonth() {
                return month;
            }

            public String getCity() {
                return city;
            }

            public List<FootsEntity> getFoots() {
                return foots;
            }

            public static class FootsEntity {
                private String logo;
                private int id;

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                public void setId(int id) {
                    this.id = id;
                }

                /**
                 * Returns logo unchanged, null if never set.
                 */
                public String getLogo() {
                    return logo;
                }

                public int getId() {
                    return id;
                }
            }
        }
    }
}
