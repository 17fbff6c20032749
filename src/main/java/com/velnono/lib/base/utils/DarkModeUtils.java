/*
 * Tells whether the given context's configuration is in night mode.
 */
package com.velnono.lib.base.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DarkModeUtils {
    public static boolean isDarkMode(Context context) {
        // uiMode also carries other bits, so the mask keeps only the night bits before comparing.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
