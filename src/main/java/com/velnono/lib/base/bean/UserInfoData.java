/*
 * Profile reply: the code and, directly under data, a UserInfoBean with no further wrapper.
 */
package com.velnono.lib.base.bean;

/** Reply of server/user/info. */
public class UserInfoData {
    private int code;
    private UserInfoBean data;

    public int getCode() {
        return code;
    }

    public UserInfoBean getData() {
        return data;
    }
}
