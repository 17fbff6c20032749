/*
 * Shows a modal notice with an expiry time built from the epoch value given at construction, plus
 * confirm and cancel buttons. Both buttons report to one listener, which tells them apart by view
 * ID. Clicks do not dismiss the dialog. Touches outside it and every key press are swallowed, so
 * only code can close it. Views are bound in onCreate, so the title setter works only after the
 * dialog has been shown.
 */
package com.velnono.lib.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velnono.lib.base.R;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.ViewUtils;

public class LoginoutDialog extends Dialog {
    private LinearLayout llContent;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvCancel;
    private TextView tvConfirm;
    private LoginoutDialog.OnClickListener onClickListener;
    private Context context;
    private TextView tv_title;
    private TextView tv1;
    /**
     * Read once in initView and multiplied by 1000 before formatting.
     */
    private long nFrozenEpd;

    public LoginoutDialog(@NonNull Context context, long nFrozenEpd) {
        super(context);
        this.context = context;
        this.nFrozenEpd = nFrozenEpd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // A window feature must be requested before setContentView on the next line, or the
        // platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loginout_dialog);

        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * tv_title is null until onCreate has run, so call this only after show().
     */
    public void setTv_title(String title) {
        tv_title.setText(title);
    }

    private void initView() {
        llContent = findViewById(R.id.ll_content);
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        // Looks up the same ID as tvTitle, so both fields point to one view.
        tv_title = findViewById(R.id.tv_title);

        ViewUtils.setCornerRadiusShape(llContent,
                context.getColor(R.color.FFF_FF212332),
                context.getResources().getDimensionPixelOffset(R.dimen.dp_6),
                0, context.getColor(R.color.FFF5F6F8_FF212332));

        // For example, nFrozenEpd 1700000000 is formatted from 1700000000000.
        tvTime.setText("到期时间："+TimeUtils.getFormTime(nFrozenEpd * 1000,"yyyy-MM-dd HH:mm:ss"));

        // The listener field is read at click time, so a listener set after show() still gets the
        // click; dismissing is left to it.
        tvConfirm.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.OnClick(view);
            }
        });
        tvCancel.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.OnClick(view);
            }
        });
    }

    public void setOnClickListener(LoginoutDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface OnClickListener {
        void OnClick(View view);
    }

    /**
     * Returning true consumes every key, including the hardware back button, so the dialog never
     * closes from a key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽所有按键，包括物理返回按钮
        return true;
    }

}
