/*
 * Shows short or long toasts through two static Toast objects that are reused, so a new message
 * replaces the text of the toast already shown.
 */
package com.velnono.lib.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast mShortToast;
    private static Toast mLongToast;

    /**
     * @param ctx 对于显示短时间长度的文本Toast工具方法：
     */
    public static void showToast(Context ctx, String message) {
        // Only the first call's Context builds the toast, and that Context is kept in the static
        // field for all later calls.
        if (mShortToast == null) {
            mShortToast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        }
        mShortToast.setText(message);
        mShortToast.show();
    }

    /**
     * @param ctx 对于显示长时间长度的文本Toast工具方法：
     */
    public static void showLongToast(Context ctx, String message) {
        if (mLongToast == null) {
            mLongToast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        }
        mLongToast.setText(message);
        mLongToast.show();
    }
}
