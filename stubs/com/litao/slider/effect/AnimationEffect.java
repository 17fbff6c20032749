/*
 * Stand-in for NiftySlider's effect library (com.litao.slider.effect, not served): the thumb and
 * track look a slider takes on while touched, from the source values to the target values. The
 * setters keep their values.
 */
package com.litao.slider.effect;

import android.view.animation.Interpolator;

import com.litao.slider.NiftySlider;

/**
 * Only keeps the values it is given: nothing reads them back or touches the slider, so a slider
 * using this effect does not change its thumb or track on touch, unlike the library's effect,
 * which animates between the source and target looks.
 */
public class AnimationEffect {
    private final NiftySlider slider;
    private int srcTrackHeight;
    private int srcThumbHeight;
    private int srcThumbWidth;
    private int srcThumbRadius;
    private int srcThumbColor;
    private int srcTrackColor;
    private int srcInactiveTrackColor;
    private int targetThumbHeight;
    private int targetThumbWidth;
    private int targetThumbRadius;
    private int targetThumbColor;
    private int targetTrackColor;
    private int targetInactiveTrackColor;
    private Interpolator interpolator;

    public AnimationEffect(NiftySlider slider) {
        this.slider = slider;
    }

    public void setSrcTrackHeight(int srcTrackHeight) {
        this.srcTrackHeight = srcTrackHeight;
    }

    public void setSrcThumbHeight(int srcThumbHeight) {
        this.srcThumbHeight = srcThumbHeight;
    }

    public void setSrcThumbWidth(int srcThumbWidth) {
        this.srcThumbWidth = srcThumbWidth;
    }

    public void setSrcThumbRadius(int srcThumbRadius) {
        this.srcThumbRadius = srcThumbRadius;
    }

    public void setSrcThumbColor(int srcThumbColor) {
        this.srcThumbColor = srcThumbColor;
    }

    public void setSrcTrackColor(int srcTrackColor) {
        this.srcTrackColor = srcTrackColor;
    }

    public void setSrcInactiveTrackColor(int srcInactiveTrackColor) {
        this.srcInactiveTrackColor = srcInactiveTrackColor;
    }

    public void setTargetThumbHeight(int targetThumbHeight) {
        this.targetThumbHeight = targetThumbHeight;
    }

    public void setTargetThumbWidth(int targetThumbWidth) {
        this.targetThumbWidth = targetThumbWidth;
    }

    public void setTargetThumbRadius(int targetThumbRadius) {
        this.targetThumbRadius = targetThumbRadius;
    }

    public void setTargetThumbColor(int targetThumbColor) {
        this.targetThumbColor = targetThumbColor;
    }

    public void setTargetTrackColor(int targetTrackColor) {
        this.targetTrackColor = targetTrackColor;
    }

    public void setTargetInactiveTrackColor(int targetInactiveTrackColor) {
        this.targetInactiveTrackColor = targetInactiveTrackColor;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
