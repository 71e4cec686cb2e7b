/*
 * Describes a three-level tree: RootEntity entries labelled by month and year, each holding
 * DataEntity days with a count, a city and a list of FootsEntity items that pair a logo with an
 * integer. Readers walk root, then data, then foots; each level only stores references, and every
 * list getter returns the stored list itself, null until its setter runs.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

public class FootDayModel implements Serializable {
    /**
     * Kept separately from root, so it can differ from root's size; nothing here recomputes it.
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
        private String month;
        /**
         * Month, year and day are plain text; nothing here parses them, so ordering or date
         * arithmetic is left to the caller.
         */
        private String year;
        private List<DataEntity> data;

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public static class DataEntity {
            /**
             * Count is stored independently of foots; setting the list leaves it unchanged, so the
             * two can disagree.
             */
            private int count;
            private String day;
            private String city;
            private List<FootsEntity> foots;

            public void setCount(int count) {
                this.count = count;
            }

            public void setDay(String day) {
                this.day = day;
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

            public String getDay() {
                return day;
            }

            public String getCity() {
                return city;
            }

            public List<FootsEntity> getFoots() {
                return foots;
            }

            public static class FootsEntity {
                /**
                 * Logo is an unchecked string, null until set.
                 */
                private String logo;
                private int id;

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                public void setId(int id) {
                    this.id = id;
                }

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
