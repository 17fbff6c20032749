package com.velnono.lib.base.config;

public class Config {
    /** Base of every relative API path. */
    public static final String BASE_URL = "https://api.app.example/";
    /** Access token of the signed-in user, sent with the *ForToken requests. */
    public static String ACCESSTOKEN = "";
}
