/*
 * Shows a spinner that the back key cannot dismiss: a rotating image inside a rounded,
 * content-sized box. onCreate loads the rotate animation and attaches it to the image. show
 * restarts the animation on every later showing, and onStop clears it from the view. Together
 * these let the same dialog be shown and hidden many times.
 */
package com.renvalor.jyyl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

public class LoadingDialog extends Dialog {
    private Context context;
    private Animation animation;

    private RelativeLayout rlLoad;
    private ImageView ivLoad;

    /**
     * Uses the DialogStyle_Dark_Background theme unless the two-argument constructor is given
     * another one.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle_Dark_Background);
        this.context = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // With cancelable off, the back key does not close the dialog; dismiss must be called from
        // code.
        setCancelable(false);
        rlLoad = findViewById(R.id.rl_load);
        ivLoad = findViewById(R.id.iv_load);

        ViewUtils.setCornerRadiusShape(rlLoad, 0x40161718, context.getResources().getDimension(R.dimen.dp_10));
        // 加载动画
        animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        ivLoad.setAnimation(animation);
        animation.start();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public void setContext(String message) {
    }

    public void setTextVisible(int visible) {
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first show, so animation is set by this point. onStop
        // took it off the view, so it goes back on it.
        if (animation != null) {
            ivLoad.startAnimation(animation);
        }
    }

    /**
     * Passing true also makes the dialog cancelable again, because
     * Dialog.setCanceledOnTouchOutside(true) switches cancelable on.
     */
    public void setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected void onStop() {
        if (ivLoad != null) {
            // Stops the rotation while the dialog is hidden; show puts the animation back.
            ivLoad.clearAnimation();
        }
        super.onStop();
    }
}
