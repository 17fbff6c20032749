package com.velnono.lib.base.bean;

/** Reply of server/playlet/episode/url; data.url is a JSON string read as EpisodeUrlData. */
public class EpisodeSingleData {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
