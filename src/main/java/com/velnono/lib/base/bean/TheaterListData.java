/*
 * Category reply: a code plus a list of categories, each an id and a name.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of the theater categories. */
public class TheaterListData {
    private int code;
    /**
     * A JSON array here, not an object wrapper, so getData returns the list directly.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
