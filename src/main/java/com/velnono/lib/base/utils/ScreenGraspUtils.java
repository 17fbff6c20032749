/*
 * Saves a given bitmap to the gallery through BitmapUtil and shows a toast saying whether that
 * worked.
 */
package com.velnono.lib.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Saves a picture of a screen's view into the gallery.
 */
public class ScreenGraspUtils {
    private final Activity activity;
    private final View view;

    public ScreenGraspUtils(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void saveImage(Bitmap bitmap, String name) {
        // The file name is the given name plus the millisecond clock and .jpg, so repeated saves
        // under one name get distinct files.
        if (BitmapUtil.addPictureToAlbum(activity, bitmap, name + System.currentTimeMillis() + ".jpg", "image/jpeg")) {
            ToastUtil.showToast("已保存到相册");
        } else {
            ToastUtil.showToast("保存失败");
        }
    }
}
