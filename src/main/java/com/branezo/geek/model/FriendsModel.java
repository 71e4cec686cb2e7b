/*
 * Groups members under RootEntity entries, each labelled by an ide string and holding a list of
 * MembersEntity records with nick, logo, sex, ide and an integer. Readers walk root, then members;
 * all accessors store or return values unchecked.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

public class FriendsModel implements Serializable {
    /**
     * Set independently of root, so it need not equal the list size; nothing here recomputes it.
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
        private String ide;
        /**
         * Returned as the stored reference, null until setMembers runs.
         */
        private List<MembersEntity> members;

        public void setIde(String ide) {
            this.ide = ide;
        }

        public void setMembers(List<MembersEntity> members) {
            this.members = members;
        }

        public String getIde() {
            return ide;
        }

        public List<MembersEntity> getMembers() {
            return members;
        }

        public static class MembersEntity {
            private String nick;
            private String logo;
            /**
             * Sex is a free string; any value, including null, is accepted.
             */
            private String sex;
            private int id;
            /**
             * Each member has its own ide, separate from the group's; nothing keeps the two equal.
             */
            private String ide;

            public String getIde() {
                return ide;
            }

            public void setIde(String ide) {
                this.ide = ide;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNick() {
                return nick;
            }

            public String getLogo() {
                return logo;
            }

            public int getId() {
                return id;
            }

            public String getSex() {
                return sex;
            }
        }
    }
}
