/*
 * A bottom share sheet with three targets and a close button. Each target sends a fixed type code
 * to the ShareDialogListener: 0 for ll_wx, 1 for ll_friends and 2 for ll_copy. Close only
 * dismisses. The window is sized at the end of onCreate, full width at the bottom with a
 * transparent background.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

public class ShareDialog extends Dialog {
    private Activity context;
    private ShareDialogListener listener;
    private LinearLayout layoutRoot;
    private LinearLayout llWx;
    private LinearLayout llFriends;
    private LinearLayout llCopy;
    private LinearLayout llClose;

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public ShareDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        layoutRoot = findViewById(R.id.layout_root);
        llWx = findViewById(R.id.ll_wx);
        llFriends = findViewById(R.id.ll_friends);
        llCopy = findViewById(R.id.ll_copy);
        llClose = findViewById(R.id.ll_close);

        ViewUtils.setCornerRadiusShape(layoutRoot, 0xffffffff, context.getResources().getDimension(R.dimen.dp_12), 0, context.getResources().getDimension(R.dimen.dp_12), 0);
        // The close button gets its own dp_38 rounded shape, with a light grey fill.
        ViewUtils.setCornerRadiusShape(llClose, 0xfff5f6f8, context.getResources().getDimension(R.dimen.dp_38));

        llClose.setOnClickListener(v -> {
            dismiss();
        });
        // None of the target taps dismiss the sheet, and with no listener they do nothing.
        llWx.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(0);
            }
        });
        llFriends.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(1);
            }
        });
        llCopy.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(2);
            }
        });

        // Full width with bottom gravity makes the sheet rise from the bottom edge across the
        // whole screen.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
    }

    /**
     * type is 0, 1 or 2, as set by the three click handlers; no other value is sent.
     */
    public interface ShareDialogListener {
        void onClick(int type);
    }

    @Override
    public void show() {
        super.show();
    }

}
