/*
 * Shows a fixed-width consent dialog whose body text links to the user agreement and the privacy
 * terms. onCreate reads the text already set in the layout and wraps it in a SpannableString. It
 * then puts a clickable span over each bracketed title found in that text. Both button taps are
 * handed to an AgreementListener set through setListener. Neither button dismisses the dialog
 * here, so closing it is left to the listener.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.ui_commen.AgreementActivity;

public class AgreementDialog extends Dialog {
    private Activity context;
    /**
     * May be null, in which case both buttons do nothing when tapped.
     */
    private AgreementListener listener;
    private TextView tvUpdateContent;
    private TextView tvUpdate;
    private TextView tvCancel;
    private LinearLayout layoutA;

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public AgreementDialog(Activity context) {
        super(context);
        this.context = context;
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is the dp_300 dimension in pixels rather than a wrap or match value, so the
        // dialog keeps the same width whatever its text.
        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.dp_300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        layoutA = findViewById(R.id.layout_a);
        tvUpdateContent = findViewById(R.id.tv_update_content);
        tvUpdate = findViewById(R.id.tv_update);
        tvCancel = findViewById(R.id.tv_cancel);

        ViewUtils.setCornerRadiusShape(layoutA, 0xff222222, context.getResources().getDimension(R.dimen.dp_12));
        //超链接
        String agreement = tvUpdateContent.getText().toString();
        SpannableString style = new SpannableString(agreement);
        // This agreement link opens AgreementActivity with no extra. The privacy link below opens
        // the same activity but adds type 1, so the two links differ only in that extra.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AgreementActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setColor(0xffED931E);
                ds.setUnderlineText(false);
            }
        }, agreement.indexOf("《用户协议》"), agreement.indexOf("《用户协议》") + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AgreementActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setColor(0xffED931E);
                ds.setUnderlineText(false);
            }
        }, agreement.indexOf("《隐私条款》"), agreement.indexOf("《隐私条款》") + "《隐私条款》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //开启事件响应
        tvUpdateContent.setMovementMethod(LinkMovementMethod.getInstance());
        //给TextView设置文本内容
        tvUpdateContent.setText(style);
        // Cancel reports onFinish and the agree button reports onResult. A missing listener turns
        // both into no-ops.
        tvCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFinish();
            }
        });
        tvUpdate.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult();
            }
        });
    }

    /**
     * Callbacks for the two buttons: onResult comes from tv_update and onFinish from tv_cancel.
     */
    public interface AgreementListener {
        void onResult();

        void onFinish();
    }


    @Override
    public void show() {
        super.show();
    }

    private void initView() {
    }
}
