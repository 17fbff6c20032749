/*
 * Thin wrapper over android.util.Log with a default tag for one-argument debug logging.
 */
package com.velnono.lib.base.klog;

import android.util.Log;

public class KLog {
    private static final String DEFAULT_TAG = "KLog";

    /**
     * Uses the fixed KLog tag, so filter logcat on that tag to find these lines.
     */
    public static void d(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
