/*
 * Shows an app-update prompt filled from VersionData, with the version label, the update notes, an
 * update button and a cancel button. Tapping update does one of three things. It opens the address
 * in a browser, or passes an already-downloaded package to UpdateUtils, or starts a download
 * through UpdateUtils with this dialog as the IProgress listener. The progress, success, failure
 * and error callbacks then drive the progress bar and the status text. Failure and error are the
 * only paths that make the dialog cancelable again after show() locks it.
 */
package com.renvalor.jyyl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnono.lib.base.bean.VersionData;
import com.velnono.lib.base.event.IProgress;
import com.velnono.lib.base.manager.ShareManager;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ToastUtils;
import com.velnono.lib.base.utils.VersionUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.utils.UpdateUtils;
import com.velnono.lib.base.utils.ViewUtils;

import org.apache.http.util.TextUtils;

public class UpDataDialog extends Dialog implements IProgress {
    private ProgressBar progressBarHorizontal;
    private TextView tvUpdate;
    private TextView tvUpdateContent;
    private TextView tvCanel;
    private VersionData versionData;
    private Context context;
    private String url;
    private TextView tv_version,tv_update_time;
    private LinearLayout layoutA;


    /**
     * Keeps the context for toasts and intents and keeps the version data that onCreate reads. It
     * then makes the window full width, wrap-height and centred with a transparent background, so
     * only the layout's own rounded shape is visible.
     */
    public UpDataDialog(Context context, VersionData versionData) {
        super(context);
        this.context=context;
        this.versionData=versionData;

        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//消除边距
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BottomInAndOutStyle; //设置窗口弹出动画
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);//去掉默认的背景
    }

    public UpDataDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updata);
        tvUpdate = findViewById(R.id.tv_update);
        tv_update_time = findViewById(R.id.tv_update_time);
        tvUpdateContent = findViewById(R.id.tv_update_content);
        tvCanel = findViewById(R.id.tv_cancel);
        tv_version=findViewById(R.id.tv_version);
        layoutA=findViewById(R.id.layout_a);
        progressBarHorizontal = findViewById(R.id.progressBarHorizontal);
        ViewUtils.setCornerRadiusShape(layoutA,Color.WHITE,0,context.getResources().getDimensionPixelOffset(R.dimen.dp_12),0,context.getResources().getDimensionPixelOffset(R.dimen.dp_12));

        // The address is read once here. Both the emptiness check and the in-app download use this
        // copy.
        url = versionData.getData().getDownloadUrl();
        tv_version.setText("V"+versionData.getData().getVersion());
        tvUpdateContent.setText(versionData.getData().getUpdateContent());
        tvUpdate.setOnClickListener(view -> {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(context, "暂无下载地址");
                return;
            }
            if (url.indexOf(".apk") != -1 || url.indexOf(".php") != -1) {
                // The pkg parameter goes on this tap's address only, so a retry after a failed
                // download does not add it again.
                String downUrl = url;
                // Picks the separator for the extra parameter. For example "a.apk" becomes
                // "a.apk?pkg=P" and "a.php?id=1" becomes "a.php?id=1&pkg=P".
                if (url.indexOf("?") == -1) {
                    downUrl += "?pkg=" + ShareManager.getInstance().getPackType(context);
                } else {
                    downUrl += "&pkg=" + ShareManager.getInstance().getPackType(context);

                }
                String sdPath = Environment.getExternalStorageDirectory() + "/release/apk/";
                // The file name depends only on the version. For version 2.1.0 it is apk_2.1.0.apk
                // under /release/apk/, so a second tap for the same version finds the earlier
                // download.
                String fileName = "apk_" + versionData.getData().getVersion() + ".apk";

                if (VersionUtils.hasDownLoad(sdPath + fileName)){
                    ToastUtils.showToast(context,"安装包已经下载完成，直接安装");
                    // The existing file is passed to UpdateUtils by name only, with no address and
                    // no progress listener.
                    new UpdateUtils(context,fileName );
                }else {
                    // While downloading, the buttons are hidden and the dialog cannot be closed.
                    // onError restores all of these views so that the user can retry.
                    progressBarHorizontal.setVisibility(View.VISIBLE);
                    setCancelable(false);
                    setCanceledOnTouchOutside(false);
                    tvUpdate.setVisibility(View.INVISIBLE);
                    tvCanel.setVisibility(View.INVISIBLE);
                    tv_update_time.setVisibility(View.VISIBLE);
                    new UpdateUtils(context, downUrl,fileName,this);
                }
            } else {
                // This uses the raw download address, without the pkg parameter.
                Uri uri = Uri.parse(versionData.getData().getDownloadUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        });

        tvCanel.setOnClickListener(view -> {
            // A forced update keeps the dialog open. Because show() also disables back-press and
            // outside-touch cancelling, this button is then the only way out, and it refuses.
            if (versionData.getData().isForceUpdate()) {
                ToastUtils.showToast(context, "此版本强制更新，不能取消");
            } else {
                dismiss();
            }
        });

    }

    @Override
    public void onProgress(long data) {
        // The value is treated as a percentage. At 42 the text reads 42%. At 100 the text is left
        // for onSuccess to set.
        progressBarHorizontal.setProgress((int) data);
        if (data!=100){
            tv_update_time.setText("已下载"+data+"%");
        }
    }

    @Override
    public void show() {
        super.show();
        // These are applied after super.show(), so every showing starts locked, whether or not the
        // update is forced.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onFailure(Object data) {
        // Falls back to the browser with the raw address. The progress bar and the hidden buttons
        // stay as they are, but the dialog can now be dismissed by back-press or an outside touch.
        tv_update_time.setTextSize(10);
        tv_update_time.setText("由于设备原因，更新包请前往浏览器下载，下载完成后手动更新");
        Uri uri = Uri.parse(versionData.getData().getDownloadUrl());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onSuccess() {
        // The dialog stays locked after success. Nothing here dismisses it or restores the
        // buttons.
        tv_update_time.setText("下载完成");
        progressBarHorizontal.setProgress(100);
    }

    @Override
    public void onError() {
        tv_update_time.setText("已下载0%");
        progressBarHorizontal.setVisibility(View.GONE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        tvUpdate.setVisibility(View.VISIBLE);
        tvCanel.setVisibility(View.VISIBLE);
        tv_update_time.setVisibility(View.GONE);
        ToastUtil.showToast("下载失败");
    }
}
