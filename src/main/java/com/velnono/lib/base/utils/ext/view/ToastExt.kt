/*
 * Extension functions that pass a string or a string resource ID to ToastUtil, either as a
 * centered toast or as a Snackbar on a given view. They add no logic of their own. By default the
 * message is short and has no action.
 */
package com.velnono.lib.base.utils.ext.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.velnono.lib.base.utils.ToastUtil

/**
 * 展示Toast
 */
fun String.showToast(duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.showToastCenter(this, duration)
}

/**
 * The Int receiver is read as a string resource ID, not as a number to show. ToastUtil resolves
 * it.
 */
fun @receiver:StringRes Int.showToast(duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.showToastCenter(this, duration)
}

/**
 * 展示Snackbar
 */
@SuppressLint("WrongConstant")
fun View.showSnackbar(
        text: String,
        actionText: String? = null,
        duration: Int = Snackbar.LENGTH_SHORT,
        block: (() -> Unit)? = null
) {
    ToastUtil.showSnackbar(this, text, actionText, duration, block)
}

/**
 * Same as the String overload, but the text comes from a resource ID. actionText and block are
 * passed through unchanged.
 */
@SuppressLint("WrongConstant")
fun View.showSnackbar(
        @StringRes resid: Int,
        actionText: String? = null,
        duration: Int = Snackbar.LENGTH_SHORT,
        block: (() -> Unit)? = null
) {
    ToastUtil.showSnackbar(this, resid, actionText, duration, block)
}
