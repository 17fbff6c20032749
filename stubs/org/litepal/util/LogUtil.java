/*
 * Stand-in for the litepal library's LogUtil (not served): the one logging call the app makes.
 */
package org.litepal.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
