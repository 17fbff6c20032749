/*
 * Plain holder pairing a video Bitmap with its duration string.
 */
package com.velnono.lib.base.utils;

import android.graphics.Bitmap;

public class VideoRetrieverBean {
    public Bitmap bitmap;
    public String videoDuration;
}
