package com.velnono.lib.base.bean;

/** Reply of server/recharge/pay. params is the Alipay order string, or a WXPayBean JSON string. */
public class PayInfoData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String orderNo;
        private String params;

        public String getOrderNo() {
            return orderNo;
        }

        public String getParams() {
            return params;
        }
    }
}
