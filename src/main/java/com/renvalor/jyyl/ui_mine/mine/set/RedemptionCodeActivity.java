/*
 * Redemption-code screen: the user types a code and taps confirm to post it to the server. On
 * acceptance, the current user is refetched and merged into the saved login record and Bean. Other
 * listeners are told through NTF_USERINFO_CHANGE, and the screen closes with a success toast. A
 * refused code or a failed post keeps the screen open and shows a failure toast.
 */
package com.renvalor.jyyl.ui_mine.mine.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.UserInfoData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * info:兑换码兑换
 */

public class RedemptionCodeActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivSure;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvTip;
    private LinearLayout llCode;
    /**
     * Holds the redemption code typed by the user; its text is what useCode sends as memberCode.
     */
    private EditText etPhone;
    private TextView tvSure;

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        tvTip = findViewById(R.id.tv_tip);
        llCode = findViewById(R.id.ll_code);
        etPhone = findViewById(R.id.et_phone);
        tvSure = findViewById(R.id.tv_sure);

        ViewUtils.setCornerRadiusShape(llCode, 0xFFF6F6F8,getResources().getDimension(R.dimen.dp_6));
    }

    @Override
    protected void initData() {
        tvTitle.setText("兑换码兑换");
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();

        } else if (v.getId() == R.id.tv_sure) {
            // An empty field stops here with a prompt. Whitespace-only text passes, since
            // TextUtils.isEmpty checks only for null or zero length.
            if (TextUtils.isEmpty(etPhone.getText().toString())){
                ToastUtil.showToast("请输入兑换码");
                return;
            }
            useCode();

        }
    }

    /**
     * Shows the loading dialog, then posts the code as memberCode. JsonObject escapes the text.
     * Code 0 moves on to getData; a refused code or a failed call closes the dialog and says so.
     */
    private void useCode() {
        showLoadingDialog(10);
        JsonObject body = new JsonObject();
        body.addProperty("memberCode", etPhone.getText().toString());
        String s = body.toString();
        HttpUtls.getInstance().postForToken(this, "server/user/code/use", s, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                ToastUtil.showToast("兑换失败");
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG+"getCode",response);
                // Only code 0 counts as accepted; the raw response is logged first under TAG plus
                // getCode.
                ResultData resultData = new Gson().fromJson(response, ResultData.class);
                if (resultData.getCode() == 0){
                    getData();
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast("兑换失败");
                }

            }
        });
    }

    /**
     * Runs only after the code was accepted, so every outcome below ends in the success toast and
     * finish(), and the profile refresh is best effort. The loading dialog is closed here first
     * and again in each callback.
     */
    private void getData() {
        dismissLoadingDialog();
        HttpUtls.getInstance().getForToken(this, "server/user/info", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed refresh still reports success, because useCode already saw the
                // redemption accepted.
                ToastUtil.showToast("兑换成功");
                dismissLoadingDialog();
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG,response);
                UserInfoData userInfoData = new Gson().fromJson(response, UserInfoData.class);
                // On code 0, the userInfo inside the stored login record is replaced, the record
                // is saved back, and Bean is updated from it. NTF_USERINFO_CHANGE is then posted
                // with zeros for other screens. Any other code skips all of this but still
                // finishes.
                if (userInfoData.getCode() == 0){
                    String userInfo = GlobalConfig.getInstance().getUserInfo(RedemptionCodeActivity.this);
                    LoginPhoneData phoneDate = new Gson().fromJson(userInfo, LoginPhoneData.class);
                    phoneDate.getData().setUserInfo(userInfoData.getData());
                    GlobalConfig.getInstance().setUserInfo(RedemptionCodeActivity.this,new Gson().toJson(phoneDate));
                    Bean.getInstance().setUserInfoBean(phoneDate.getData().getUserInfo());
                    NotifyCenter.instance.notify("NTF_USERINFO_CHANGE", 0, 0);
                }
                ToastUtil.showToast("兑换成功");
                dismissLoadingDialog();
                finish();
            }
        });
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_redemption_code;
    }
}
