/*
 * A confirmation dialog with a title that can be set. Cancel dismisses, and confirm calls the
 * SureDialogListener without dismissing. The constructor makes the window full width, centred and
 * transparent, so the rounded root shows.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

public class LogoffDialog extends Dialog {
    private Activity context;
    private SureDialogListener listener;
    private LinearLayout layoutRoot;
    private TextView tvTitle;
    private TextView tvSure;
    private TextView tv_cancel;

    public void setListener(SureDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence). It writes to the
     * layout's title view, not the window title. Before the first show, tvTitle is null and the
     * text is lost.
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public LogoffDialog(Activity context) {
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
        setContentView(R.layout.dialog_logoff);
        layoutRoot = findViewById(R.id.layout_root);
        tvTitle = findViewById(R.id.tv_title);
        tvSure = findViewById(R.id.tv_sure);
        tv_cancel = findViewById(R.id.tv_cancel);

        ViewUtils.setCornerRadiusShape(layoutRoot, 0xffffffff, context.getResources().getDimension(R.dimen.dp_6));

        // Cancel closes the dialog without telling the listener.
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        // With no listener, confirm does nothing. Closing the dialog after confirm is the
        // listener's job.
        tvSure.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult();
            }
        });
    }

    public interface SureDialogListener {
        void onResult();
    }

    @Override
    public void show() {
        super.show();
    }

}
