/*
 * Reply holding a status code and one banner. The banner gives the media to show and the link to
 * open when it is tapped, both read-only.
 */
package com.velnono.lib.base.bean;

/** Banner reply of server/user/banner/{n}. */
public class AdBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Single banner entry; both fields are strings exactly as the server sends them.
     */
    public static class DataBean {
        private String jumpUrl;
        private String mediaPath;

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getMediaPath() {
            return mediaPath;
        }
    }
}
