/*
 * Stand-in for the status-bar helper library (com.drake.statusbar, not served): the one function
 * the app calls, written from its caller.
 */
package com.drake.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarKt {
    private StatusBarKt() {
    }

    /** Draws the content under a status bar of the given colour, with dark icons when darkMode is true. */
    public static void immersive(Activity activity, int color, Boolean darkMode) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Boolean.TRUE.equals(darkMode)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
