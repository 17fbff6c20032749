/*
 * Holds the notice-list reply: a numeric code plus a data wrapper whose list carries one ListBean
 * per notice. Each ListBean has an id, a title, a time and a content whose meaning depends on
 * contentType. There are no setters, so callers only read it.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/user/notice. contentType 1 is text, otherwise content is an image URL. */
public class MsgData {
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
         * May be null or empty when there are no notices, so check it before iterating.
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
             * Compare with 1 before using content: any other value, including the int default 0
             * when it was never set, means content holds an image URL.
             */
            private int contentType;
            private String content;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public int getContentType() {
                return contentType;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
