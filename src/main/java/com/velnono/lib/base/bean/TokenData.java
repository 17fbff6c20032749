/*
 * Token reply: a code plus the access token and its expiry.
 */
package com.velnono.lib.base.bean;

/** Reply of server/auth/token. */
public class TokenData {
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
         * The snake-case name carries into the getter, getAccess_token.
         */
        private String access_token;
        /**
         * Kept as a String, so parse it before comparing times.
         */
        private String accessTokenExpire;

        public String getAccess_token() {
            return access_token;
        }

        public String getAccessTokenExpire() {
            return accessTokenExpire;
        }
    }
}
