/*
 * Opens the HMS scan kit as soon as the screen's data is set up, limited to QR and Data Matrix
 * codes, and handles its reply in onActivityResult. A cancelled or missing result closes the
 * screen. A value containing "code=" is treated as an invite link, and its code query parameter is
 * handed to InviteActivity. Any other value is kept in code until the confirm button sends it to
 * the server with a token-authenticated GET. The nickname shown beside the buttons comes from the
 * stored user-info JSON.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.ToastUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ScanActivity extends BaseViewActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private LinearLayout llName;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvSure;
    private TextView tvCancel;
    private TextView tvNameFront;
    private TextView tvNameBehind;
    private TextView tvRight;

    /**
     * Raw text of the last decoded barcode. It stays null until a non-empty scan result arrives,
     * and the confirm button will not post while it is null or empty.
     */
    private String code;

    @Override
    protected int setCreateView() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llName = findViewById(R.id.ll_name);
        tvName = findViewById(R.id.tv_name);
        tvContent = findViewById(R.id.tv_content);
        tvSure = findViewById(R.id.tv_sure);
        tvCancel = findViewById(R.id.tv_cancel);
        tvNameFront = findViewById(R.id.tv_name_front);
        tvNameBehind = findViewById(R.id.tv_name_behind);
        tvRight = findViewById(R.id.tv_right);
    }

    @Override
    protected void initData() {
        ivBack.setVisibility(View.GONE);
        tvTitle.setText("扫一扫");

        // The stored user info is parsed from JSON each time this runs. The nickname line needs
        // both data and userInfo to be present in that JSON.
        String s = GlobalConfig.getInstance().getUserInfo(this);
        LoginPhoneData loginPhoneData = new Gson().fromJson(s, LoginPhoneData.class);

        tvName.setText(loginPhoneData.getData().getUserInfo().getNickname());

        llName.setVisibility(View.VISIBLE);
        tvSure.setVisibility(View.VISIBLE);

        // The scanner starts right away, so this screen mainly receives its result. The confirm
        // and cancel buttons only matter after the scanner returns.
        startScan();
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null, when nothing has been scanned yet, and an
                // empty string.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("暂未扫描出内容");
                } else {
                    postScan(code);
                }
            }
        });
    }

    /**
     * The request code passed here must equal the one checked in onActivityResult, or the scan
     * reply is ignored. The analyzer options enable only the QR code and Data Matrix formats.
     */
    private void startScan() {
        // 参数为请求码。可以根据业务需求自己编写
        ScanUtil.startScan(this, REQUEST_CODE_SCAN_DEFAULT_MODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).create());
    }

    /**
     * 200 only has to match the check in onActivityResult.
     */
    private final int REQUEST_CODE_SCAN_DEFAULT_MODE = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This test comes before the request-code test. A cancel or a missing intent therefore
        // closes the screen whatever request produced it.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }

        if (requestCode == REQUEST_CODE_SCAN_DEFAULT_MODE) {
            // ScanUtil.RESULT is the extra key under which the scan kit returns the HmsScan.
            HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
            // An empty original value returns without closing, so the screen stays open and the
            // earlier code is unchanged.
            if (!TextUtils.isEmpty(hmsScan.originalValue)) {
                this.code = hmsScan.originalValue;
            } else {
                return;
            }

            // 邀请码二维码：跳转到邀请页
            if (this.code.indexOf("code=") > -1) {
                Intent intent = new Intent(this, InviteActivity.class);
                intent.putExtra("invite", Uri.parse(this.code).getQueryParameter("code"));
                startActivity(intent);

                // Finishing here means pressing back on the invite screen does not return to this
                // scanner screen.
                finish();
            }
        }
    }


    private void postScan(String code) {
        // The scanned text is sent as the key query parameter of server/auth/qrcode/scan, using
        // the stored token.
        HttpUtls.getInstance().getForToken(this,"server/auth/qrcode/scan","?key="+code, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG,response);

                ResultData resultData = new Gson().fromJson(response, ResultData.class);
                // Only result code 0 closes the screen. Any other code, or a network error, leaves
                // it open so the user can press confirm again or cancel.
                if (resultData.getCode() == 0) {
                    finish();
                }
            }
        });
    }

}
