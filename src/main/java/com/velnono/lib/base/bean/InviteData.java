/*
 * Reply with a status code and the user's invite details: share link, QR code, own and parent
 * invitation codes, and two counts.
 */
package com.velnono.lib.base.bean;

/** Reply of server/invite/info (also read for the code of server/invite/bind). */
public class InviteData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Invite details. Every field is read-only, and an absent count reads as 0.
     */
    public static class DataBean {
        private String playletShareUrl;
        /**
         * Kept as a string exactly as sent.
         */
        private String qrCode;
        private String userInvitationCode;
        /**
         * firstNum and secondNum are two separate counts returned with the invite info.
         */
        private int firstNum;
        private int secondNum;
        private String parentInvitationCode;

        public String getPlayletShareUrl() {
            return playletShareUrl;
        }

        public String getQrCode() {
            return qrCode;
        }

        public String getUserInvitationCode() {
            return userInvitationCode;
        }

        public int getFirstNum() {
            return firstNum;
        }

        public int getSecondNum() {
            return secondNum;
        }

        public String getParentInvitationCode() {
            return parentInvitationCode;
        }
    }
}
