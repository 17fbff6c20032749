/*
 * Search reply for playlets: one ListBean per result, with cover, intro, labels, status and
 * favorite state. Only the favorite flag and count have setters, so the UI can change them on an
 * item it already holds.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/playlet/search. status 0 means still updating. */
public class TheaterItemData {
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
            private int id;
            /**
             * A second int id besides id; the two are separate fields and need not match.
             */
            private int randId;
            private String title;
            private String coverPath;
            private String intro;
            /**
             * May be null or empty when an item has no labels.
             */
            private List<String> labels;
            /**
             * Any value other than 0 is not described here, so only treat 0 as a known state.
             */
            private int status;
            private boolean favorite;
            private int favoriteNum;

            public int getId() {
                return id;
            }

            public int getRandId() {
                return randId;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverPath() {
                return coverPath;
            }

            public String getIntro() {
                return intro;
            }

            public List<String> getLabels() {
                return labels;
            }

            public int getStatus() {
                return status;
            }

            public boolean isFavorite() {
                return favorite;
            }

            /**
             * Change favorite and favoriteNum together so the item stays consistent, e.g. true
             * with 12 becomes false with 11.
             */
            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }

            public int getFavoriteNum() {
                return favoriteNum;
            }

            /**
             * No bounds check, so a decrement below 0 is stored as given.
             */
            public void setFavoriteNum(int favoriteNum) {
                this.favoriteNum = favoriteNum;
            }
        }
    }
}
