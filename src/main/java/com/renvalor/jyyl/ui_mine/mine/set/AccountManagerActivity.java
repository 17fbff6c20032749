/*
 * Account management screen that shows whether the signed-in user has an email, a mobile number
 * and a WeChat account bound, and lets them start binding or changing each one. The labels are
 * filled from the user held in Bean at start and on every resume. Tapping the WeChat row sends a
 * WeChat authorization request. A code later delivered under NTF_LOGIN_WEIXIN is posted to the
 * server by bindWx; on success, getData refetches the user, saves it to GlobalConfig and Bean, and
 * repaints the labels. The receiver and the notification listener registered during setup are both
 * removed in onDestroy.
 */
package com.renvalor.jyyl.ui_mine.mine.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.UserInfoData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.IsInstallApp;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.SureDialog;
import com.renvalor.jyyl.ui_mine.mine.set.bind.ChangePhoneActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * info:账号管理
 */

public class AccountManagerActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivSure;
    /**
     * WeChat API handle created in regToWx; onClick uses it, so it must be set before the WeChat
     * row is tapped.
     */
    private IWXAPI api;
    private TextView tvTitle;
    private LinearLayout llWchat;
    private TextView tvRight;
    private LinearLayout llPhone;
    private LinearLayout llEmail;
    private TextView tvWx;
    private TextView tvPhone;
    private TextView tvEmail;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that initListener added
     * under NTF_LOGIN_WEIXIN.
     */
    private NotifyCenter.CallBack wxLoginCallBack;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that regToWx
     * registered.
     */
    private BroadcastReceiver wxReceiver;

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llWchat = findViewById(R.id.ll_wchat);
        llPhone = findViewById(R.id.ll_phone);
        llEmail = findViewById(R.id.ll_email);
        tvRight = findViewById(R.id.tv_right);
        tvWx = findViewById(R.id.tv_wx);
        tvPhone = findViewById(R.id.tv_phone);
        tvEmail = findViewById(R.id.tv_email);
    }

    @Override
    protected void initData() {
        tvTitle.setText("账号管理");
        regToWx();
        setData();
    }

    /**
     * Reads only the in-memory Bean user, not GlobalConfig. An empty email or mobile shows 未绑定,
     * otherwise the value itself, and the WeChat label depends only on isBindSocial(). It is
     * called from initData, onResume and after a successful refetch in getData.
     */
    private void setData() {
        if (TextUtils.isEmpty(Bean.getInstance().getUserInfo().getEmail())){
            tvEmail.setText("未绑定");
        }else {
            tvEmail.setText(Bean.getInstance().getUserInfo().getEmail());
        }
        if (TextUtils.isEmpty(Bean.getInstance().getUserInfo().getMobile())){
            tvPhone.setText("未绑定");
        }else {
            tvPhone.setText(Bean.getInstance().getUserInfo().getMobile());
        }

        if (Bean.getInstance().getUserInfo().isBindSocial()){
            tvWx.setText("已绑定");
        }else {
            tvWx.setText("未绑定");
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        llWchat.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llEmail.setOnClickListener(this);

        // The work is handed to runOnUiThread, so bindWx runs on the main thread whichever thread
        // delivers the notification, and nothing happens once the activity is finishing. The
        // payload must be the authorization code as a String, because it is cast directly.
        wxLoginCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int id) {
                if (!isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String wxCode = (String) data;
                            bindWx(wxCode);
                        }
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_LOGIN_WEIXIN", wxLoginCallBack);
    }

    @Override
    public void onClick(View v) {
        // A click goes on only when isFastClick() returns true; otherwise the tap is ignored.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }
        // The stored user JSON is parsed on every click, including back. The phone and email
        // branches read the mobile and email from this copy rather than from Bean.
        String userInfo = GlobalConfig.getInstance().getUserInfo(this);
        LoginPhoneData phoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);

        if (v.getId() == R.id.iv_back) {
            finish();

        } else if (v.getId() == R.id.ll_wchat) {
            // The not-installed toast shows only when both checks fail: the SDK check and the
            // package check must each report WeChat missing.
            if (!api.isWXAppInstalled() && !IsInstallApp.isWeixinAvilible(this)) {
                ToastUtil.showToast("您未安装相关应用");
                return;
            }
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);


        } else if (v.getId() == R.id.ll_phone) {
            // With no mobile stored, a confirm dialog opens ChangePhoneActivity with type 1; with
            // one, it opens directly with type 2. The email row mirrors this with types 4 and 5.
            if (TextUtils.isEmpty(phoneData.getData().getUserInfo().getMobile())){
                SureDialog sureDialog = new SureDialog(this);
                sureDialog.setListener(new SureDialog.SureDialogListener() {
                    @Override
                    public void onResult() {
                        sureDialog.dismiss();
                        Intent intent = new Intent(AccountManagerActivity.this,ChangePhoneActivity.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                });
                sureDialog.show();
                sureDialog.setTitle("你未绑定手机号是否绑定？");
            }else {
                Intent intent = new Intent(this,ChangePhoneActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_email) {
            if (TextUtils.isEmpty(phoneData.getData().getUserInfo().getEmail())){
                SureDialog sureDialog = new SureDialog(this);
                sureDialog.setListener(new SureDialog.SureDialogListener() {
                    @Override
                    public void onResult() {
                        sureDialog.dismiss();
                        Intent intent = new Intent(AccountManagerActivity.this,ChangePhoneActivity.class);
                        intent.putExtra("type",4);
                        startActivity(intent);
                    }
                });
                sureDialog.show();
                sureDialog.setTitle("你未绑定邮箱是否绑定？");
            }else {
                Intent intent = new Intent(this,ChangePhoneActivity.class);
                intent.putExtra("type",5);
                startActivity(intent);
            }
        }
    }

    /**
     * Posts the WeChat code with socialType WECHAT_APP to server/user/social/change. Only response
     * code 0 causes a reaction, by refetching the user and showing a success toast. Any other
     * code, or a network error, leaves the screen unchanged.
     */
    private void bindWx(String wxCode) {
        String s = "{\n" +
                "  \"code\": \""+ wxCode +"\",\n" +
                "  \"socialType\": \"WECHAT_APP\"\n" +
                "}";
        HttpUtls.getInstance().postForToken(this, "server/user/social/change", s, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG,response);
                ResultData resultData = new Gson().fromJson(response, ResultData.class);
                if (resultData.getCode() == 0){
                    getData();
                    ToastUtil.showToast("绑定微信成功");
                }
            }
        });
    }

    /**
     * Fetches server/user/info and replaces only the userInfo part of the stored login record,
     * keeping the rest, such as the token data. It then writes the record back to GlobalConfig,
     * updates Bean from it and repaints the labels. A non-zero code changes nothing.
     */
    private void getData() {
        HttpUtls.getInstance().getForToken(this, "server/user/info", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG,response);
                UserInfoData userInfoData = new Gson().fromJson(response, UserInfoData.class);
                if (userInfoData.getCode() == 0){
                    String userInfo = GlobalConfig.getInstance().getUserInfo(AccountManagerActivity.this);
                    LoginPhoneData phoneDate = new Gson().fromJson(userInfo, LoginPhoneData.class);
                    phoneDate.getData().setUserInfo(userInfoData.getData());
                    GlobalConfig.getInstance().setUserInfo(AccountManagerActivity.this,new Gson().toJson(phoneDate));
                    Bean.getInstance().setUserInfoBean(phoneDate.getData().getUserInfo());
                    setData();
                }
            }
        });
    }

    //微信登陆
    private void regToWx() {

        // The same app id is passed to createWXAPI and registerApp; the third argument turns on
        // signature checking.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        //将你的app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Registered against this activity, so it has to be unregistered in onDestroy or Android
        // reports a leaked receiver.
        registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repaints from Bean each time the screen returns to the foreground, for example after
        // ChangePhoneActivity closes, showing whatever user Bean holds then.
        setData();
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_account_manager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals pair with registrations made in regToWx and initListener. Without them,
        // the receiver and the callback would keep referring to this destroyed activity.
        unregisterReceiver(wxReceiver);
        NotifyCenter.instance.removeListen("NTF_LOGIN_WEIXIN", wxLoginCallBack);
    }
}
