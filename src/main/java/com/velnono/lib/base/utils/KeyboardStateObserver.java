/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.velnono.lib.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardStateObserver {
    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window token, so any view attached to that window works; 0
        // means no hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
