/*
 * Reply with a status code and a list of invited users. Each entry holds an avatar, nickname and
 * invite time as plain strings.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of the invited-users list. */
public class InviteListData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String avatar;
            private String nickname;
            /**
             * Kept as text exactly as sent, with no parsing into a date here.
             */
            private String inviteTime;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getInviteTime() {
                return inviteTime;
            }
        }
    }
}
