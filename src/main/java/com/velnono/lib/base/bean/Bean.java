package com.velnono.lib.base.bean;

/** In-memory holder of the signed-in user's info and the last version reply. */
public class Bean {
    private static final Bean INSTANCE = new Bean();

    private UserInfoBean userInfo;
    private VersionData versionData;

    private Bean() {
    }

    public static Bean getInstance() {
        return INSTANCE;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfoBean(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setVersionData(VersionData versionData) {
        this.versionData = versionData;
    }
}
