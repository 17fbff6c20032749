/*
 * Points-history reply: one ListBean per entry, each with id, title, time and a point change.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/user/points/history; points is signed. */
public class PointsHistoryData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * May be null or empty when there is no history.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private String title;
            private String time;
            /**
             * Signed, so it may be negative; keep the sign when showing it, e.g. -20 or 50.
             */
            private int points;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public int getPoints() {
                return points;
            }
        }
    }
}
