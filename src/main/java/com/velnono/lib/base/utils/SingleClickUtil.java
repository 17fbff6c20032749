package com.velnono.lib.base.utils;

/**
 * Guards against double taps: isFastClick() is true when a click may proceed, that is when the
 * last accepted click lies at least MIN_INTERVAL ms back.
 */
public class SingleClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
