/*
 * Order-history reply: one ListBean per order, with title, amount and time.
 */
package com.velnono.lib.base.bean;

import java.util.List;

/** Reply of server/user/order/history. */
public class VipHistoryData {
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
            private String title;
            /**
             * A String, not a number, so parse it before summing or comparing amounts.
             */
            private String amount;
            private String time;

            public String getTitle() {
                return title;
            }

            public String getAmount() {
                return amount;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
