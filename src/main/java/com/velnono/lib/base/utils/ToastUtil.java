/*
 * Shows toasts through the application Context from BaseApplication, so no Activity is needed, and
 * Snackbars on a given view. Each resource-id overload resolves its string and hands it to the
 * String version.
 */
package com.velnono.lib.base.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.velnono.lib.base.BaseApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Toasts through the application Context, and Snackbars.
 */
public class ToastUtil {

    public static void showToast(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is passed straight to Toast.makeText, so it takes Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToastCenter(String message, int duration) {
        Toast toast = Toast.makeText(BaseApplication.getContext(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastCenter(int resId, int duration) {
        showToastCenter(BaseApplication.getContext().getString(resId), duration);
    }

    public static void showSnackbar(View view, String text, String actionText, int duration, Function0<Unit> block) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // The action button is added only when both its label and its block are non-null; a click
        // on it runs the Kotlin block.
        if (actionText != null && block != null) {
            snackbar.setAction(actionText, v -> block.invoke());
        }
        snackbar.show();
    }

    public static void showSnackbar(View view, int resId, String actionText, int duration, Function0<Unit> block) {
        showSnackbar(view, view.getContext().getString(resId), actionText, duration, block);
    }
}
