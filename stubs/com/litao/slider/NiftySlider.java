/*
 * Stand-in for NiftySlider (com.litao.slider, not served): a small horizontal slider View. It holds
 * a value from 0 to valueTo and draws the track, the part up to the value and the thumb (sizes in
 * dp). A drag moves the value with the finger: touch down starts tracking, moves follow, up or
 * cancel stops tracking. Every change of the value is reported, fromUser while dragging.
 */
package com.litao.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.litao.slider.effect.AnimationEffect;

/**
 * Keeps a value clamped to 0..valueTo, draws the track, the filled part and the thumb from it, and
 * moves the value with a horizontal drag, reporting each real change to the value listener.
 */
public class NiftySlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private float valueTo = 100f;
    private ColorStateList trackTint = ColorStateList.valueOf(0xffffffff);
    private ColorStateList trackInactiveTint = ColorStateList.valueOf(0x33ffffff);
    private ColorStateList thumbTint = ColorStateList.valueOf(0xffffffff);
    private int thumbShadowColor;
    private int thumbWidth = 10;
    private int thumbHeight = 10;
    private int thumbShadowRadius;
    private AnimationEffect effect;
    private boolean dragging;
    private OnValueChangeListener onValueChangeListener;
    private OnSliderTouchListener onSliderTouchListener;

    public NiftySlider(Context context) {
        this(context, null);
    }

    public NiftySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnValueChangeListener {
        void onValueChange(NiftySlider slider, float value, boolean fromUser);
    }

    public interface OnSliderTouchListener {
        void onStartTrackingTouch(NiftySlider slider);

        void onStopTrackingTouch(NiftySlider slider);
    }

    public float getValue() {
        return value;
    }

    /**
     * The animated flag is ignored in this stub: the value jumps at once and is reported with
     * fromUser false, whereas the library can animate the change.
     */
    public void setValue(float value, boolean animated) {
        change(value, false);
    }

    public float getValueTo() {
        return valueTo;
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        change(value, false);
        invalidate();
    }

    public void setTrackTintList(ColorStateList tint) {
        trackTint = tint;
        invalidate();
    }

    public void setTrackInactiveTintList(ColorStateList tint) {
        trackInactiveTint = tint;
        invalidate();
    }

    public void setThumbTintList(ColorStateList tint) {
        thumbTint = tint;
        invalidate();
    }

    public void setThumbShadowColor(int color) {
        thumbShadowColor = color;
        invalidate();
    }

    public void setThumbWidthAndHeight(int width, int height, int shadowRadius) {
        thumbWidth = width;
        thumbHeight = height;
        thumbShadowRadius = shadowRadius;
        invalidate();
    }

    public void setEffect(AnimationEffect effect) {
        this.effect = effect;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setOnSliderTouchListener(OnSliderTouchListener listener) {
        onSliderTouchListener = listener;
    }

    private void change(float newValue, boolean fromUser) {
        newValue = Math.max(0, Math.min(newValue, valueTo));
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (onValueChangeListener != null) {
                onValueChangeListener.onValueChange(this, value, fromUser);
            }
        }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float trackStart() {
        return getPaddingLeft() + dp(thumbWidth) / 2;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - dp(thumbWidth) / 2 - trackStart());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) dp(Math.max(thumbHeight, thumbShadowRadius) + 14) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = trackStart();
        float end = start + trackWidth();
        float at = start + trackWidth() * (valueTo > 0 ? value / valueTo : 0);
        paint.setStrokeWidth(dp(2));
        // Only each tint list's default colour is drawn here, so pressed or disabled states do not
        // change the colours as they would with state-resolved tints.
        paint.setColor(trackInactiveTint.getDefaultColor());
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(trackTint.getDefaultColor());
        canvas.drawLine(start, y, at, y, paint);
        if (thumbShadowColor != 0) {
            paint.setColor(thumbShadowColor);
            canvas.drawCircle(at, y, dp(thumbWidth) / 2 + dp(1), paint);
        }
        paint.setColor(thumbTint.getDefaultColor());
        canvas.drawCircle(at, y, dp(thumbWidth) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                if (onSliderTouchListener != null) {
                    onSliderTouchListener.onStartTrackingTouch(this);
                }
                follow(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                follow(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        follow(event);
                    }
                    dragging = false;
                    if (onSliderTouchListener != null) {
                        onSliderTouchListener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void follow(MotionEvent event) {
        if (dragging) {
            float fraction = Math.max(0, Math.min(1, (event.getX() - trackStart()) / trackWidth()));
            change(fraction * valueTo, true);
        }
    }
}
