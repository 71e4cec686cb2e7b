/*
 * Team roster. MemberModel has no fields of its own and only scopes RootEntity, which carries id,
 * num, nick, logo and a members list. Each MembersEntity in that list repeats the same four fields
 * but has no list of its own, so the tree is two levels deep.
 */
package com.branezo.geek.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车队里的车辆和队友
 */
public class MemberModel implements Serializable {

    /**
     * Static nested, so it can be created without a MemberModel. It does not implement
     * Serializable, because the outer class's interface is not passed on to nested classes.
     */
    public static class RootEntity {
        private int id;
        private int num;
        private String nick;
        private String logo;
        /**
         * Null until set, so callers must check it before iterating.
         */
        private List<MembersEntity> members;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public List<MembersEntity> getMembers() {
            return members;
        }

        public void setMembers(List<MembersEntity> members) {
            this.members = members;
        }

        /**
         * Has the same four fields as RootEntity but no children, which ends the nesting.
         */
        public static class MembersEntity {
            private int id;
            private int num;
            private String nick;
            private String logo;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public String getNick() {
                return nick;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }
        }
    }
}
