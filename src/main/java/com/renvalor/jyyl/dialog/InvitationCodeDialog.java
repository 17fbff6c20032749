/*
 * Asks for an invitation code in a full-width centred dialog. Confirm refuses empty input with a
 * toast; otherwise it passes the typed text to an InvitationCodeListener. Cancel only dismisses.
 * setInvite can prefill the field, but only after onCreate has found the EditText.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.lib.base.utils.ToastUtils;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

public class InvitationCodeDialog extends Dialog {
    private Activity context;
    private InvitationCodeListener listener;
    private LinearLayout layoutRoot;
    private EditText etCode;
    private TextView tvSure;
    private TextView tv_cancel;

    public void setListener(InvitationCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Until the first show has run onCreate, etCode is null and the value is dropped, so call this
     * after show.
     */
    public void setInvite(String invite) {
        if (etCode != null) {
            etCode.setText(invite);
        }
    }

    /**
     * Sizing and the transparent background are set here, so they are in place before the first
     * show.
     */
    public InvitationCodeDialog(Activity context) {
        super(context);
        this.context = context;
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_code);
        layoutRoot = findViewById(R.id.layout_root);
        etCode = findViewById(R.id.et_code);
        tvSure = findViewById(R.id.tv_sure);
        tv_cancel = findViewById(R.id.tv_cancel);

        ViewUtils.setCornerRadiusShape(layoutRoot, 0xffffffff, context.getResources().getDimension(R.dimen.dp_6));
        // The root and the input field get the same dp_6 corner shape, the field with a light grey
        // fill.
        ViewUtils.setCornerRadiusShape(etCode, 0xfff6f7f9, context.getResources().getDimension(R.dimen.dp_6));

        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        tvSure.setOnClickListener(v -> {
            // Empty input shows the prompt toast and returns without calling the listener.
            if (TextUtils.isEmpty(etCode.getText())) {
                ToastUtils.showToast(context, "请输入邀请码");
                return;
            }
            // The dialog stays open after a valid code; whether it closes is up to the listener.
            if (listener != null) {
                listener.onResult(etCode.getText().toString());
            }
        });
    }

    public interface InvitationCodeListener {
        void onResult(String code);
    }

    @Override
    public void show() {
        super.show();
    }

}
