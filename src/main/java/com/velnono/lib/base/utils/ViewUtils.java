/*
 * Gives a view a filled rounded-rectangle background built from a new GradientDrawable on every
 * call, optionally with a stroke or a separate radius for each corner.
 */
package com.velnono.lib.base.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ViewUtils {
    /**
     * 设置圆角背景
     *
     * @param view
     */

    public static void setCornerRadiusShape(View view, int color, float radius) {
        GradientDrawable drawableRect = new GradientDrawable();
        drawableRect.setColor(color);

        drawableRect.setShape(GradientDrawable.RECTANGLE);
        drawableRect.setCornerRadius(radius);
        view.setBackground(drawableRect);
    }

    /**
     * The stroke width is in pixels and is drawn along the rounded outline.
     */
    public static void setCornerRadiusShape(View view, int color, float radius, int strokewidth, int strokecolor) {
        GradientDrawable drawableRect = new GradientDrawable();
        drawableRect.setColor(color);

        drawableRect.setShape(GradientDrawable.RECTANGLE);
        drawableRect.setCornerRadius(radius);
        drawableRect.setStroke(strokewidth,strokecolor);
        view.setBackground(drawableRect);
    }

    public static void setCornerRadiusShape(View view, int color, float topLeftRadius, float bottomRightRadius, float topRightRadius, float bottomLeftRadius) {
        // setCornerRadii takes an x and y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left, which differs from the order of the parameters.
        float[] radiu = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};

        GradientDrawable drawableRect = new GradientDrawable();
        drawableRect.setColor(color);

        drawableRect.setShape(GradientDrawable.RECTANGLE);
        drawableRect.setCornerRadii(radiu);
        view.setBackground(drawableRect);
    }
}
