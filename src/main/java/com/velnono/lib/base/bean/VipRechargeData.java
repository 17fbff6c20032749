/*
 * VIP-package reply: a list of packages directly under data, each with a current and an original
 * price.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/recharge/member: the VIP packages. */
public class VipRechargeData {
    private int code;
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
         * A String like originalPrice, so parse both before working out a discount.
         */
        private String price;
        /**
         * May be null or equal to price when there is no reduction, so check it before showing a
         * struck-through price.
         */
        private String originalPrice;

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

        public String getOriginalPrice() {
            return originalPrice;
        }
    }
}
