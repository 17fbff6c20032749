/*
 * Checks whether the WeChat app is installed by looking up its package.
 */
package com.velnono.lib.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class IsInstallApp {
    /** Whether the WeChat app is installed. */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // A lookup that finds the package means installed; NameNotFoundException means it is
            // not.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
