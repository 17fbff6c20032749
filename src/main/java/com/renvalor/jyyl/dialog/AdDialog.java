/*
 * Shows one ad image in a centred dialog sized to its content, with a close label. The constructor
 * sizes the window and makes its background transparent. onCreate binds the views, rounds the
 * root, and loads the ad's media into the image with Glide. A tap on the image sends the ad's jump
 * URL to the system through a view intent.
 */
package com.renvalor.jyyl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velnono.lib.base.bean.AdBean;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;

public class AdDialog extends Dialog {
    private Activity context;
    private RelativeLayout layoutRoot;
    private TextView tvClose;
    private ImageView ivAd;
    private AdBean.DataBean data;

    public AdDialog(Activity context, AdBean.DataBean data) {
        super(context);
        this.context = context;
        this.data = data;
        // getWindow already returns the dialog's window once the Dialog constructor has run, so
        // the layout attributes can be set here, before onCreate.
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // With a transparent window background, the rounded shape drawn on the root in onCreate
        // shows its corners instead of the default dialog frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        layoutRoot = findViewById(R.id.layout_root);
        tvClose = findViewById(R.id.tv_close);
        ivAd = findViewById(R.id.iv_ad);

        ViewUtils.setCornerRadiusShape(layoutRoot, 0xffffff, context.getResources().getDimension(R.dimen.dp_12));
        tvClose.setOnClickListener(v -> {
            dismiss();
        });
        ivAd.setOnClickListener(v -> {
            // A tap with no ad data does nothing.
            if (data == null) {
                return;
            }
            Uri uri = Uri.parse(data.getJumpUrl());
            // The jump URL goes to whichever app handles ACTION_VIEW for that URI. The NEW_TASK
            // flag starts that activity in a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        RequestOptions options = new RequestOptions();
        // CenterCrop runs before RoundedCorners. The image is first cropped to fill the view, and
        // then its corners are rounded by the dp_8 dimension in pixels.
        options.transform(new CenterCrop(),
                new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_8)));
        Glide.with(context)
                .load(data.getMediaPath())
                .apply(options)
                .into(ivAd);
    }

    @Override
    public void show() {
        super.show();
    }

}
