/*
 * Points-package reply: a list of packages, each with id, title, name and price, directly under
 * data.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/recharge/points: the points packages. */
public class VipNumData {
    private int code;
    /**
     * A JSON array here, so getData returns the packages with no wrapper.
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
        private String title;
        private String name;
        /**
         * A String, so parse it before comparing prices.
         */
        private String price;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
