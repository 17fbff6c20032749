/*
 * Reply with a status code, token info and user info. The same shape is kept as stored JSON, so
 * changing a field name also changes how saved data reads back.
 */
package com.velnono.lib.base.bean;

/** Login reply, also the stored JSON of the current user and of each saved account. */
public class LoginPhoneData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private TokenInfoBean tokenInfo;
        /**
         * Replaced through setUserInfo when newer user details arrive, keeping the tokens.
         */
        private UserInfoBean userInfo;

        public TokenInfoBean getTokenInfo() {
            return tokenInfo;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        public static class TokenInfoBean {
            /**
             * Named in snake case to match the JSON keys, unlike the camelCase expiry fields
             * beside it.
             */
            private String access_token;
            private String refresh_token;
            /**
             * The expiry times are kept as strings, exactly as sent.
             */
            private String accessTokenExpire;
            private String refreshTokenExpire;

            public String getAccess_token() {
                return access_token;
            }

            /**
             * Lets a renewed access token replace the old one in the stored object, together with
             * setAccessTokenExpire.
             */
            public void setAccess_token(String access_token) {
                this.access_token = access_token;
            }

            public String getRefresh_token() {
                return refresh_token;
            }

            public void setAccessTokenExpire(String accessTokenExpire) {
                this.accessTokenExpire = accessTokenExpire;
            }

            public String getRefreshTokenExpire() {
                return refreshTokenExpire;
            }
        }
    }
}
