/*
 * Runs the sign-in screen, which offers three modes held in loginType: phone number plus captcha,
 * WeChat authorization, and email plus captcha. onClick switches the visible panels between modes,
 * checks input through judge, and then either asks for a captcha through getCode or starts a
 * login. Phone and email logins go through loginForPhone, loginForPhonePost and getToken. WeChat
 * logins go from the ll_wchat click through a SendAuth request, the NTF_LOGIN_WEIXIN notification,
 * loginForWX, loginForWxPost and getToken. getToken swaps the refresh token for an access token,
 * stores the user info and opens MainActivity, while two Handler countdowns lock the captcha
 * buttons for 90 seconds.
 */
package com.renvalor.jyyl.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.CodeData;
import com.velnono.lib.base.bean.LoginPhoneBean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.LoginWXBean;
import com.velnono.lib.base.bean.TokenData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.manager.ShareManager;
import com.velnono.lib.base.utils.IsInstallApp;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.RegularUtil;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adsdk.ADDuotSdk;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.SureDialog;
import com.renvalor.jyyl.ui_commen.AgreementActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so all eleven views wired in initListener route their taps
 * through onClick.
 */
public class LoginActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private LinearLayout llCountryCode;
    private TextView tvCountryCode;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvCode;
    private TextView tvLogin;
    /**
     * Assigned only in regToWx; the WeChat branch of onClick dereferences it, so regToWx must have
     * run before that click.
     */
    private IWXAPI api;
    private ImageView ivWeichat;
    private LinearLayout llPhoneSelect;
    private LinearLayout llPhone;
    private LinearLayout llPhoneCode;
    private LinearLayout llWchatSelect;
    private LinearLayout llWchat;
    private LinearLayout llLogin;
    private TextView tvRight;
    private TextView tvExplian;
    private LinearLayout llEmail;
    private EditText etEmail;
    private ImageView ivPhone;
    /**
     * cbWx is the consent box for the WeChat panel and is read only by the ll_wchat branch;
     * cbAccount covers phone and email and is read by judge.
     */
    private CheckBox cbWx;
    private CheckBox cbAccount;
    private TextView tvCodeEmail;
    /**
     * A new dialog is built each time the social login fails with callback id 50201; the field
     * lets the dialog's own confirm listener dismiss it.
     */
    private SureDialog sureDialog;
    private TextView tvPhonePriviteExplian;
    private TextView tvPhoneUserExplian;
    private TextView tvWchatPriviteExplian;
    private TextView tvWchatUserExplian;
    /**
     * Only onClick changes this value. judge, loginForPhonePost and getCode read it to choose the
     * phone or email field, and getCode treats any value other than 0 as email.
     */
    private int loginType = 0;// 0 手机号+验证码登录 1 微信登录 2 邮箱+验证码登录

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llCountryCode = findViewById(R.id.ll_country_code);
        tvCountryCode = findViewById(R.id.tv_country_code);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        tvLogin = findViewById(R.id.tv_login);
        ivWeichat = findViewById(R.id.iv_weichat);
        llPhoneSelect = findViewById(R.id.ll_phone_select);
        llPhone = findViewById(R.id.ll_phone);
        llPhoneCode = findViewById(R.id.ll_phone_code);
        llWchatSelect = findViewById(R.id.ll_wchat_select);
        llWchat = findViewById(R.id.ll_wchat);
        llLogin = findViewById(R.id.ll_login);
        tvRight = findViewById(R.id.tv_right);
        tvExplian = findViewById(R.id.tv_explian);
        llEmail = findViewById(R.id.ll_email);
        etEmail = findViewById(R.id.et_email);
        ivPhone = findViewById(R.id.iv_phone);
        cbWx = findViewById(R.id.cb_wx);
        cbAccount = findViewById(R.id.cb_account);
        tvCodeEmail = findViewById(R.id.tv_code_email);
        tvPhonePriviteExplian = findViewById(R.id.tv_phone_privite_explian);
        tvPhoneUserExplian = findViewById(R.id.tv_phone_user_explian);
        tvWchatPriviteExplian = findViewById(R.id.tv_wchat_privite_explian);
        tvWchatUserExplian = findViewById(R.id.tv_wchat_user_explian);

        // Rounds the phone, captcha and email containers to a 27dp radius on white, and the WeChat
        // button to the same radius with the fill colour 0xFF28C445.
        ViewUtils.setCornerRadiusShape(llPhone, Color.WHITE, getResources().getDimension(R.dimen.dp_27));
        ViewUtils.setCornerRadiusShape(llPhoneCode, Color.WHITE, getResources().getDimension(R.dimen.dp_27));
        ViewUtils.setCornerRadiusShape(llEmail, Color.WHITE, getResources().getDimension(R.dimen.dp_27));
        ViewUtils.setCornerRadiusShape(llWchat, 0xFF28C445, getResources().getDimension(R.dimen.dp_27));

    }

    @Override
    protected int setCreateView() {

        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // Creates the WeChat API and the refresh receiver; the api is needed by the WeChat click
        // and the receiver is released in onDestroy.
        regToWx();

    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvCodeEmail.setOnClickListener(this);
        ivWeichat.setOnClickListener(this);
        llWchat.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        tvPhonePriviteExplian.setOnClickListener(this);
        tvPhoneUserExplian.setOnClickListener(this);
        tvWchatPriviteExplian.setOnClickListener(this);
        tvWchatUserExplian.setOnClickListener(this);

        // Receives the WeChat authorization code posted under NTF_LOGIN_WEIXIN. The data is cast
        // to String, so the sender must post the code as a String. The work is moved to the UI
        // thread because it shows a dialog and touches views, and it is skipped once the activity
        // is finishing.
        wxLoginCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int type) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog opened here is closed by loginForWxPost's
                            // callbacks or by getToken.
                            showLoadingDialog(10);
                            String wxCode = (String) data;
                            loginForWX(wxCode); // 调用我们的服务器接口
                        }
                    });
                }
            }
        };

        // The same key and callback instance are passed to removeListen in onDestroy, which pairs
        // this registration with its release.
        NotifyCenter.instance.addListen("NTF_LOGIN_WEIXIN", wxLoginCallBack);

    }


    @Override
    public void onClick(View view) {
        // When isFastClick returns false, the click is dropped before any branch runs.
        if (!SingleClickUtil.isFastClick())
            return;

        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_phone_privite_explian || view.getId() == R.id.tv_wchat_privite_explian) {
            // Both privacy links open AgreementActivity with extra type 1; the user-agreement
            // links below open it with no extra.
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_phone_user_explian || view.getId() == R.id.tv_wchat_user_explian) {
            startActivity(AgreementActivity.class);
        } else if (view.getId() == R.id.tv_code) {

            // judge shows its own toast and returns true on bad input, so the caller only has to
            // return. Both captcha buttons take this path, and getCode picks phone or email from
            // loginType.
            if (judge())
                return;
            getCode();

        } else if (view.getId() == R.id.tv_code_email) {
            if (judge())
                return;
            getCode();
        } else if (view.getId() == R.id.tv_login) {
            // tv_login serves both phone and email modes; loginForPhonePost takes the right field
            // according to loginType.
            if (judge())
                return;

            // The ad SDK is initialised just before a login request, both here and in the WeChat
            // branch.
            ADDuotSdk.getInstance().init(this);
            loginForPhone(); // 调用我们的服务器接口
        } else if (view.getId() == R.id.ll_wchat) {
            if (!cbWx.isChecked()) {
                ToastUtil.showToast("请同意隐私条款和登录协议");
                return;
            }
            // Login is blocked only when both install checks report WeChat missing; if either one
            // finds it, the request is sent.
            if (!api.isWXAppInstalled() && !IsInstallApp.isWeixinAvilible(this)) {
                ToastUtil.showToast("您未安装相关应用");
                return;
            }
            ADDuotSdk.getInstance().init(this);
            // Asks WeChat for authorization with the user-info scope. The result does not come
            // back here; it arrives later as the NTF_LOGIN_WEIXIN notification handled by
            // wxLoginCallBack.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else if (view.getId() == R.id.iv_weichat) {
            // iv_weichat toggles between WeChat mode and phone mode. From 1 it returns to 0 with
            // an empty captcha field and the phone captcha button. From 0 or 2 it moves to 1,
            // hiding the account panels and showing the WeChat panel.
            if (loginType == 1) {
                loginType = 0;
                llPhoneSelect.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.VISIBLE);
                llWchatSelect.setVisibility(View.GONE);
                llPhone.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.GONE);
                tvExplian.setText("未注册的手机号将自动注册并登录");
                ivWeichat.setImageResource(R.mipmap.bt_login_wei);
                ivPhone.setImageResource(R.mipmap.bt_login_email);
                etCode.setText("");
                tvCode.setVisibility(View.VISIBLE);
                tvCodeEmail.setVisibility(View.GONE);
            } else if (loginType == 0 || loginType == 2) {
                // Entering WeChat mode leaves llPhone, llEmail, etCode and the captcha buttons
                // untouched; only a later switch out of mode 1 resets them.
                loginType = 1;
                llPhoneSelect.setVisibility(View.GONE);
                llLogin.setVisibility(View.GONE);
                llWchatSelect.setVisibility(View.VISIBLE);
                ivWeichat.setImageResource(R.mipmap.bt_login_phone);
                ivPhone.setImageResource(R.mipmap.bt_login_email);
            }
        } else if (view.getId() == R.id.iv_phone) {
            // iv_phone toggles email mode. From 0 or 1 it moves to 2 and shows the email field and
            // the email captcha button. The else-if branch runs only when loginType is 2, because
            // 0 and 1 are caught by the first test, and it returns to phone mode.
            if (loginType == 0 || loginType == 1) {
                loginType = 2;
                llPhoneSelect.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.VISIBLE);
                llWchatSelect.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                llEmail.setVisibility(View.VISIBLE);
                tvExplian.setText("未注册的邮箱号将自动注册并登录");
                ivWeichat.setImageResource(R.mipmap.bt_login_wei);
                ivPhone.setImageResource(R.mipmap.bt_login_phone);
                // Clearing etCode stops a captcha typed for one channel from being submitted with
                // the other.
                etCode.setText("");
                tvCode.setVisibility(View.GONE);
                tvCodeEmail.setVisibility(View.VISIBLE);
            } else if (loginType == 2) {
                loginType = 0;
                llPhoneSelect.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.VISIBLE);
                llWchatSelect.setVisibility(View.GONE);
                llPhone.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.GONE);
                tvExplian.setText("未注册的手机号将自动注册并登录");
                ivWeichat.setImageResource(R.mipmap.bt_login_wei);
                ivPhone.setImageResource(R.mipmap.bt_login_email);
                etCode.setText("");
                tvCode.setVisibility(View.VISIBLE);
                tvCodeEmail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true, after showing a toast, when the input must not be sent; false means go ahead.
     * The checks run in order: consent, then empty field, then format, so an empty phone field
     * gets the "enter number" toast rather than the "correct number" one. In mode 1 only the
     * consent check can fail.
     */
    private boolean judge() {
        if (!cbAccount.isChecked()) {
            ToastUtil.showToast("请同意隐私条款和登录协议");
            return true;
        }

        if (loginType == 0 && TextUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtil.showToast("请输入手机号");
            return true;
        }

        if (loginType == 2 && TextUtils.isEmpty(etEmail.getText().toString())) {
            ToastUtil.showToast("请输入邮箱号");
            return true;
        }

        // Length is the only format test for a phone number: 10 or 12 characters fail, and exactly
        // 11 pass.
        if (loginType == 0 && etPhone.getText().toString().length() != 11) {
            ToastUtil.showToast("请输入正确手机号");
            return true;
        }
        if (loginType == 2 && !RegularUtil.checkEmail(etEmail.getText().toString())) {
            ToastUtil.showToast("请输入正确邮箱地址");
            return true;
        }

        return false;
    }

    /**
     * An invitation code is attached only while GlobalConfig reports the first bind as pending.
     * Once a share id has been read, setFirstBindInvite marks the bind as done, so later logins
     * send an empty code.
     */
    private void loginForPhone() {
        LoginPhoneBean loginPhoneBean = new LoginPhoneBean();
        loginPhoneBean.setClientType("ANDROID");

        //获取json数据，保存到本地，再次请求的时候不再获取
        if (GlobalConfig.getInstance().isFirstBindInvite(LoginActivity.this)) {
            // The post is made inside this callback whether or not share params arrived, so a null
            // jsonObj or a missing "shareid" still leads to a login with no code set.
            ShareManager.getInstance().getShareParams(LoginActivity.this, new ShareManager.IShareParamCallBack() {
                @Override
                public void onShareParams(JSONObject jsonObj) {
                    if (jsonObj != null) {
                        try {
                            loginPhoneBean.setInvitationCode(jsonObj.getString("shareid"));
                            GlobalConfig.getInstance().setFirstBindInvite(LoginActivity.this);
                        } catch (Exception ex) {

                        }
                    }
                    loginForPhonePost(loginPhoneBean);
                }
            });

        } else {
            loginPhoneBean.setInvitationCode("");
            loginForPhonePost(loginPhoneBean);
        }
    }

    /**
     * Sets either mobile or email from loginType, never both, adds the captcha and posts to the
     * account endpoint. On response code 0 the loading dialog stays open for getToken to close;
     * any other code, or a transport error, closes it here.
     */
    private void loginForPhonePost(LoginPhoneBean loginPhoneBean) {
        if (loginType == 0) {
            loginPhoneBean.setMobile(etPhone.getText().toString());
        } else if (loginType == 2) {
            loginPhoneBean.setEmail(etEmail.getText().toString());
        }
        loginPhoneBean.setCaptcha(etCode.getText().toString());

        showLoadingDialog(10);
        HttpUtls.getInstance().post(this, "server/auth/login/account", new Gson().toJson(loginPhoneBean), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                LoginPhoneData loginPhoneData = new Gson().fromJson(response, LoginPhoneData.class);

                // Code 0 means success, and the login result, which holds the refresh token, is
                // handed to getToken unchanged.
                if (loginPhoneData.getCode() == 0) {
                    getToken(loginPhoneData);
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Handles the invitation code the same way as loginForPhone, except that the share-param
     * lookup is delayed.
     */
    private void loginForWX(String wxCode) {
        LoginWXBean loginWXBean = new LoginWXBean();
        loginWXBean.setClientType("ANDROID");

        //获取json数据，保存到本地，再次请求的时候不再获取
        if (GlobalConfig.getInstance().isFirstBindInvite(LoginActivity.this)) {
            // Posting through the view's queue starts the lookup on the UI thread after 100 ms.
            // Its callback then calls loginForWxPost in every case, with or without a code.
            llWchat.postDelayed(() -> ShareManager.getInstance().getShareParams(LoginActivity.this, new ShareManager.IShareParamCallBack() {
                @Override
                public void onShareParams(JSONObject jsonObj) {
                    if (jsonObj != null) {
                        try {
                            loginWXBean.setInvitationCode(jsonObj.getString("shareid"));

                            GlobalConfig.getInstance().setFirstBindInvite(LoginActivity.this);
                        } catch (Exception ex) {

                        }
                    }
                    loginForWxPost(wxCode, loginWXBean);

                }
            }), 100);
        } else {
            loginWXBean.setInvitationCode("");
            loginForWxPost(wxCode, loginWXBean);
        }
    }

    /**
     * Sends the WeChat code, client type and invitation code to the social endpoint. Both
     * callbacks close the loading dialog opened by wxLoginCallBack, and on success this happens
     * before getToken runs.
     */
    private void loginForWxPost(String wxCode, LoginWXBean loginWXBean) {
        loginWXBean.setCode(wxCode);
        HttpUtls.getInstance().post(this, "server/auth/login/social", new Gson().toJson(loginWXBean), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                // Only callback id 50201 brings up the dialog; any other failure just closes the
                // loading dialog. The dialog text asks the user to register with a phone number or
                // email first.
                if (id == 50201) {
                    sureDialog = new SureDialog(LoginActivity.this);
                    sureDialog.setListener(new SureDialog.SureDialogListener() {
                        @Override
                        public void onResult() {
                            // Confirming fires iv_weichat through onClick, so the fast-click check
                            // applies; if loginType is still 1, this switches the screen back to
                            // phone mode.
                            ivWeichat.callOnClick();
                            sureDialog.dismiss();

                        }
                    });
                    sureDialog.show();
                    sureDialog.setTitle("您尚未使用手机号或邮箱注册，请先使用手机号或邮箱注册");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                LoginPhoneData loginPhoneData = new Gson().fromJson(response, LoginPhoneData.class);
                if (loginPhoneData.getCode() == 0) {
                    getToken(loginPhoneData);
                }
            }
        });
    }

    /**
     * Swaps the refresh token from the login result for a new access token, building the body by
     * string concatenation: a refresh token abc gives {"refreshToken": "abc"}. On code 0 the
     * access token and its expiry are written back into loginPhoneData before it is stored.
     */
    private void getToken(LoginPhoneData loginPhoneData) {
        HttpUtls.getInstance().post(this, "server/auth/token", "{\"refreshToken\": \"" + loginPhoneData.getData().getTokenInfo().getRefresh_token() + "\"}", new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                TokenData tokenData = new Gson().fromJson(response, TokenData.class);
                if (tokenData.getCode() == 0) {
                    loginPhoneData.getData().getTokenInfo().setAccess_token(tokenData.getData().getAccess_token());
                    loginPhoneData.getData().getTokenInfo().setAccessTokenExpire(tokenData.getData().getAccessTokenExpire());
                    ArrayList<LoginPhoneData> loginPhoneDataArrayList = new ArrayList<>();
                    loginPhoneDataArrayList.add(loginPhoneData);

                    // The full login result, now holding the fresh access token, is saved as JSON
                    // through GlobalConfig. Config.ACCESSTOKEN and the Bean user info are the
                    // copies kept in memory.
                    GlobalConfig.getInstance().setUserInfo(LoginActivity.this, new Gson().toJson(loginPhoneData));

                    Config.ACCESSTOKEN = tokenData.getData().getAccess_token();
                    Bean.getInstance().setUserInfoBean(loginPhoneData.getData().getUserInfo());
                    // The screen finishes only on code 0; any other code leaves the user here with
                    // the dialog closed.
                    startActivity(MainActivity.class);
                    finish();
                }
            }
        });
    }

    private void getCode() {
        showLoadingDialog(10);
        HttpUtls.getInstance().post(this, "server/auth/send/captcha", loginType == 0 ? new Gson().toJson(Collections.singletonMap("mobile", etPhone.getText().toString())) : new Gson().toJson(Collections.singletonMap("email", etEmail.getText().toString())), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG + "getCode", response);
                dismissLoadingDialog();

                CodeData codeData = new Gson().fromJson(response, CodeData.class);

                if (codeData.getCode() == 0) {
                    if (loginType == 0) {
                        countDown();
                    } else {
                        countEmialDown();
                    }
                }
            }
        });
    }

    /**
     * The phone and email timers are separate, each with its own Handler and a counter starting at
     * 90, so one channel can be locked while the other is free.
     */
    private Handler mHandler;
    private int secondPhone = 90;
    private int secondEmial = 90;

    /**
     * Each tick is message 1, sent one second after the last. The first tick comes a second after
     * the captcha request succeeds and shows 89s, the 90th shows 0s, and the 91st finds 0, resets
     * the counter to 90, restores the label and enables the button again.
     */
    private void countDown() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (secondPhone > 0) {
                        secondPhone--;
                        tvCode.setText("重新发送" + secondPhone + "s");
                        tvCode.setEnabled(false);
                        countDownHandle();
                    } else {
                        secondPhone = 90;
                        tvCode.setText("获取验证码");
                        tvCode.setEnabled(true);
                        // Clears any message still queued on this handler so the chain stops.
                        stopCountDownHandle();
                    }
                }
            }
        };
        countDownHandle();
    }

    /**
     * Queues the next tick; the chain goes on only while handleMessage keeps calling this.
     */
    private void countDownHandle() {
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Passing null removes every pending message and callback on mHandler, not just those with
     * what equal to 1.
     */
    private void stopCountDownHandle() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Email twin of countDown: it drives tvCodeEmail from secondEmial on its own mEmailHandler,
     * with the same 90-second trace.
     */
    private void countEmialDown() {
        mEmailHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (secondEmial > 0) {
                        secondEmial--;
                        tvCodeEmail.setText("重新发送" + secondEmial + "s");
                        tvCodeEmail.setEnabled(false);
                        countDownEmialHandle();
                    } else {
                        secondEmial = 90;
                        tvCodeEmail.setText("获取验证码");
                        tvCodeEmail.setEnabled(true);
                        stopCountDownEmialHandle();
                    }
                }
            }
        };
        countDownEmialHandle();
    }

    /**
     * Set in initListener and passed to removeListen in onDestroy; unregistering needs this same
     * instance.
     */
    private NotifyCenter.CallBack wxLoginCallBack;

    private Handler mEmailHandler;

    /**
     * Registered in regToWx for the WeChat refresh broadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver wxRefreshReceiver;

    private void countDownEmialHandle() {
        mEmailHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopCountDownEmialHandle() {
        mEmailHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Creates the WeChat API with the app id, registers that id with WeChat, then registers
     * wxRefreshReceiver.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        wxRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Paired with unregisterReceiver in onDestroy, which ties the receiver's lifetime to this
        // activity.
        registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the notification listener here stops later WeChat codes from reaching a
        // destroyed screen through wxLoginCallBack.
        NotifyCenter.instance.removeListen("NTF_LOGIN_WEIXIN", wxLoginCallBack);
        unregisterReceiver(wxRefreshReceiver);
        // A countdown still running ends with the screen.
        if (mHandler != null) {
            // The null checks are needed because each handler is created only when its countdown
            // first starts; a visit that never requested a captcha leaves them null.
            stopCountDownHandle();
        }
        if (mEmailHandler != null) {
            stopCountDownEmialHandle();
        }
    }


}
