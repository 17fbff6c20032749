/*
 * Viewing-history reply: one ListBean per watched playlet, with the episode index, play position,
 * last viewing time and favorite state. Only favorite has a setter, so it can be changed on an
 * entry already held.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/user/play/history; playTime is in milliseconds. */
public class ViewingHistoryData {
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
            /**
             * Id of the playlet, not of this history entry; the list has no entry id of its own.
             */
            private int playletId;
            /**
             * Which episode was being watched.
             */
            private int index;
            private String title;
            private String coverPath;
            /**
             * A long because milliseconds overflow int after about 24.8 days; e.g. 90500 is 1 min
             * 30.5 s.
             */
            private long playTime;
            /**
             * A display String, unlike playTime, so it cannot be used in arithmetic without
             * parsing.
             */
            private String lookTime;
            private boolean favorite;

            public int getPlayletId() {
                return playletId;
            }

            public int getIndex() {
                return index;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverPath() {
                return coverPath;
            }

            public long getPlayTime() {
                return playTime;
            }

            public String getLookTime() {
                return lookTime;
            }

            public boolean isFavorite() {
                return favorite;
            }

            /**
             * Changes only this entry; other entries for the same playletId keep their own flag.
             */
            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }
        }
    }
}
