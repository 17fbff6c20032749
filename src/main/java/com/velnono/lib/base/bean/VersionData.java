/*
 * Version reply: latest version string, download address, change notes and whether the update is
 * forced.
 */
package com.velnono.lib.base.bean;

/** Reply of server/sys/version. */
public class VersionData {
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
         * A String, so compare versions by their parts, not by text order, where "1.10" sorts
         * before "1.9".
         */
        private String version;
        private String downloadUrl;
        private String updateContent;
        /**
         * false when never set, so an absent flag reads as an optional update.
         */
        private boolean forceUpdate;

        public String getVersion() {
            return version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }
    }
}
