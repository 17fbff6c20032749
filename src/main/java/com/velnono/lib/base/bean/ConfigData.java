/*
 * Reply with a status code and two flags that decide which payment options may be offered.
 */
package com.velnono.lib.base.bean;

/** Reply of server/sys/config: which payment platforms are enabled. */
public class ConfigData {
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
         * Each flag stays false when its key is absent, as Java booleans default to false.
         */
        private boolean aliPayStatus;
        private boolean wechatPayStatus;

        public boolean isAliPayStatus() {
            return aliPayStatus;
        }

        public boolean isWechatPayStatus() {
            return wechatPayStatus;
        }
    }
}
