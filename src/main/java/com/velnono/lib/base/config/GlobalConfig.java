package com.velnono.lib.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnono.lib.base.bean.LoginPhoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings kept in SharedPreferences: the first-start flags, the current user (LoginPhoneData JSON)
 * with the list of saved accounts, and per-user search history and last seen notice.
 */
public class GlobalConfig {
    private static final String PREFS = "global_config";
    private static final String KEY_FIRST = "first";
    private static final String KEY_USER = "user_info";
    private static final String KEY_ALL_USERS = "all_user_info";
    private static final String KEY_SEARCH = "search_";
    private static final String KEY_NOTIFY = "notify_id_";
    private static final String KEY_FIRST_BIND = "first_bind";
    private static final String KEY_YOUNG = "young";
    private static final String KEY_SHOW_AD_TIME = "show_ad_time";
    private static final String KEY_FIRST_BIND_INVITE = "first_bind_invite";
    private static final GlobalConfig instance = new GlobalConfig();
    private final Gson gson = new Gson();

    public static GlobalConfig getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until the first start has been completed. */
    public boolean getFirst(Context context) {
        return prefs(context).getBoolean(KEY_FIRST, true);
    }

    public void setFirst(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST, false).apply();
    }

    /** The current user's LoginPhoneData JSON, "" when nobody is signed in. */
    public String getUserInfo(Context context) {
        return prefs(context).getString(KEY_USER, "");
    }

    /** Stores the current user and adds or replaces it (by userId) in the saved accounts. */
    public void setUserInfo(Context context, String json) {
        LoginPhoneData user = gson.fromJson(json, LoginPhoneData.class);
        List<LoginPhoneData> users = readAllUsers(context);
        int userId = user.getData().getUserInfo().getUserId();
        int index = indexOf(users, userId);
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
        prefs(context).edit().putString(KEY_USER, json).putString(KEY_ALL_USERS, gson.toJson(users)).apply();
    }

    public void clearUserInfo(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    /** The saved accounts, the current one marked first. */
    public List<LoginPhoneData> getAllUserInfo(Context context) {
        List<LoginPhoneData> users = readAllUsers(context);
        String current = getUserInfo(context);
        int currentId = current.isEmpty() ? -1
                : gson.fromJson(current, LoginPhoneData.class).getData().getUserInfo().getUserId();
        for (LoginPhoneData user : users) {
            user.getData().getUserInfo().setFirst(user.getData().getUserInfo().getUserId() == currentId);
        }
        return users;
    }

    public void removeUser(Context context, int userId) {
        List<LoginPhoneData> users = readAllUsers(context);
        int index = indexOf(users, userId);
        if (index >= 0) {
            users.remove(index);
            prefs(context).edit().putString(KEY_ALL_USERS, gson.toJson(users)).apply();
        }
    }

    private List<LoginPhoneData> readAllUsers(Context context) {
        return gson.fromJson(prefs(context).getString(KEY_ALL_USERS, "[]"),
                new TypeToken<ArrayList<LoginPhoneData>>() {
                }.getType());
    }

    private int indexOf(List<LoginPhoneData> users, int userId) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getData().getUserInfo().getUserId() == userId) {
                return i;
            }
        }
        return -1;
    }

    /** The user's search history, "" when there is none. */
    public String getSearch(Context context, int userId) {
        return prefs(context).getString(KEY_SEARCH + userId, "");
    }

    public void setSearch(Context context, int userId, String search) {
        prefs(context).edit().putString(KEY_SEARCH + userId, search).apply();
    }

    /** Id of the newest notice the user has seen, 0 when none. */
    public int getNotifyID(Context context, int userId) {
        return prefs(context).getInt(KEY_NOTIFY + userId, 0);
    }

    public void setNotifyID(Context context, int userId, int id) {
        prefs(context).edit().putInt(KEY_NOTIFY + userId, id).apply();
    }

    /** True until the bind prompt has been shown. */
    public boolean getFirstBind(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_BIND, true);
    }

    public void setFirstBind(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_BIND, false).apply();
    }

    public boolean getYoung(Context context) {
        return prefs(context).getBoolean(KEY_YOUNG, false);
    }

    public void setYoung(Context context, boolean young) {
        prefs(context).edit().putBoolean(KEY_YOUNG, young).apply();
    }

    /** When the popup banner was last shown, 0 when never. */
    public long getShowAdTime(Context context) {
        return prefs(context).getLong(KEY_SHOW_AD_TIME, 0);
    }

    public void setShowAdTime(Context context) {
        prefs(context).edit().putLong(KEY_SHOW_AD_TIME, System.currentTimeMillis()).apply();
    }

    /** True until an invitation code has been sent with a login. */
    public boolean isFirstBindInvite(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_BIND_INVITE, true);
    }

    public void setFirstBindInvite(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_BIND_INVITE, false).apply();
    }
}
