/*
 * User profile as plain data. The fields the server decides (userId, VIP expiry and title, social
 * binding, IM id) have only getters. The editable ones (nickname, avatar, gender, points, mobile,
 * email, auto-unlock) and the first flag also have setters. Editing changes fields on an instance
 * before it goes out as the edit body.
 */
package com.velnono.lib.base.bean;

/** The user's profile (also the server/user/edit body); first marks the current saved account. */
public class UserInfoBean {
    /**
     * Matches saved accounts to each other, and has no setter, so only the source of the instance
     * decides it.
     */
    private int userId;
    private String nickname;
    private String avatar;
    /**
     * A plain int; the meaning of each value is not defined in this class.
     */
    private int gender;
    private int points;
    /**
     * A String, not a date type, so parse it before comparing it with the current time.
     */
    private String vipExpiredTime;
    private String vipTitle;
    private String mobile;
    private String email;
    private boolean bindSocial;
    /**
     * Setting it only changes this object; nothing here sends the change anywhere.
     */
    private boolean autoUnlockEpisode;
    private String imUserId;
    /**
     * Not a profile value: false unless setFirst is called.
     */
    private boolean first;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getVipExpiredTime() {
        return vipExpiredTime;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isBindSocial() {
        return bindSocial;
    }

    public boolean isAutoUnlockEpisode() {
        return autoUnlockEpisode;
    }

    public void setAutoUnlockEpisode(boolean autoUnlockEpisode) {
        this.autoUnlockEpisode = autoUnlockEpisode;
    }

    public String getImUserId() {
        return imUserId;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
