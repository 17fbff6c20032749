/*
 * Reply with a status code and the user's favourite playlets. Each entry carries id, title, cover,
 * status and last-played index, plus a flag that only the client sets.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/playlet/favorite/list. showSelect is the client's edit-mode selection. */
public class FavoriteData {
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
            private String title;
            private String coverPath;
            private int status;
            private int lastPlayIndex;
            /**
             * Starts false for every parsed entry, since the server does not send it.
             */
            private boolean showSelect;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverPath() {
                return coverPath;
            }

            public int getStatus() {
                return status;
            }

            public int getLastPlayIndex() {
                return lastPlayIndex;
            }

            public boolean isShowSelect() {
                return showSelect;
            }

            /**
             * Toggled per entry, so the same list objects hold both server data and selection
             * state.
             */
            public void setShowSelect(boolean showSelect) {
                this.showSelect = showSelect;
            }
        }
    }
}
