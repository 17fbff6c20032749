/*
 * Wallet reply: a code plus a data wrapper with the point count and the red-envelope balance.
 */
package com.velnono.lib.base.bean;

/** Reply of server/user/wallet. */
public class MyWalletData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int points;
        /**
         * The balance is a String, not a number, so parse or format it before any arithmetic.
         */
        private String redEnvelopeBalance;

        public int getPoints() {
            return points;
        }

        public String getRedEnvelopeBalance() {
            return redEnvelopeBalance;
        }
    }
}
