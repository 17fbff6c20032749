/*
 * Binds or rebinds the user's phone number or email address on one screen, with the mode chosen by
 * the integer "type" extra of the starting intent. initData sets the title, labels and input kind
 * for that mode. The right-hand button checks the input, fills a BindPhoneBean or BindEmailBean
 * and posts it. The code button asks the server to send a verification code and, when that
 * succeeds, starts a countdown on a main-looper Handler. A rebind runs as two instances of this
 * activity: step one (type 2 or 5) verifies the current address and starts a new instance with
 * type 3 or 6 that carries the old address and code as extras, and the final success updates the
 * stored user info and closes the screen.
 */
package com.renvalor.jyyl.ui_mine.mine.set.bind;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.BindEmailBean;
import com.velnono.lib.base.bean.BindPhoneBean;
import com.velnono.lib.base.bean.CodeData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.manager.ActivityManager;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.RegularUtil;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * One class serves all six modes, so every branch below switches on the type field read once in
 * initData; a missing extra leaves type at 0, which matches no mode branch and is treated as the
 * phone case wherever the code tests type < 4 or type <= 3.
 */
public class ChangePhoneActivity extends BaseViewActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private LinearLayout llPhone;
    private LinearLayout llCountryCode;
    private TextView tvCountryCode;
    private EditText etPhone;
    private LinearLayout llPhoneCode;
    private EditText etCode;
    private TextView tvCode;
    private TextView tvTip;
    /**
     * Seconds left in the resend countdown, counted down by the handler one step per message; it
     * starts at 90 and is set back to 90 only when a countdown runs out.
     */
    private int second = 90;
    /**
     * Created lazily by countDown, so it stays null until the first send request succeeds;
     * stopCountDownHandle and onDestroy test for null before touching it.
     */
    private Handler mHandler;
    private int type;//1，绑定手机号，2换绑手机号(1/2 获取验证码),3换绑手机号(2/2)，4绑定邮箱，5换绑邮箱(1/2)，6换绑邮箱(2/2)
    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        llPhone = findViewById(R.id.ll_phone);
        llCountryCode = findViewById(R.id.ll_country_code);
        tvCountryCode = findViewById(R.id.tv_country_code);
        etPhone = findViewById(R.id.et_phone);
        llPhoneCode = findViewById(R.id.ll_phone_code);
        etCode = findViewById(R.id.et_code);
        tvCode = findViewById(R.id.tv_code);
        tvTip = findViewById(R.id.tv_tip);

        // Both input rows get the same light grey rounded background, with the corner radius taken
        // from the dp_6 dimension so it scales with screen density.
        ViewUtils.setCornerRadiusShape(llPhone, 0xFFF6F6F8, getResources().getDimension(R.dimen.dp_6));
        ViewUtils.setCornerRadiusShape(llPhoneCode, 0xFFF6F6F8, getResources().getDimension(R.dimen.dp_6));


    }
    @Override
    protected void initData() {
        // Read before any mode-specific setup, because every later branch, including the click
        // handlers and the network callbacks, depends on this value.
        type = getIntent().getIntExtra("type", 0);
        tvRight.setVisibility(View.VISIBLE);
        if(type == 1){//绑定手机号
            tvTitle.setText("绑定手机号");
            tvTip.setText("手机号");
            tvRight.setText("确定");
            tvRight.setTextColor(0xFF858C9F);
        }else if(type == 2){//换绑手机号(1/2 获取验证码)
            tvTitle.setText("换绑手机号(1/2)");
            tvTip.setText("当前手机号");
            tvRight.setText("下一步");
            tvRight.setTextColor(0xFF858C9F);
            // In the first rebind step the field is prefilled with the mobile number held in the
            // Bean singleton, so the user only has to request and enter a code.
            etPhone.setText(Bean.getInstance().getUserInfo().getMobile());
        }else if(type == 3){//换绑手机号(2/2)
            tvTitle.setText("换绑手机号(2/2)");
            tvTip.setText("新手机号");
            tvRight.setText("完成");
            tvRight.setTextColor(0xFF858C9F);
        }else if(type == 4){//绑定邮箱
            tvTitle.setText("绑定邮箱");
            tvTip.setText("邮箱");
            tvRight.setText("完成");
            tvRight.setTextColor(0xFF858C9F);
            // Email modes hide the country-code picker, since it only applies to phone numbers.
            llCountryCode.setVisibility(View.GONE);
        }else if(type == 5){//换绑邮箱(1/2)
            tvTitle.setText("换绑邮箱(1/2)");
            tvTip.setText("当前邮箱");
            tvRight.setText("下一步");
            tvRight.setTextColor(0xFF858C9F);
            llCountryCode.setVisibility(View.GONE);
            etPhone.setText(Bean.getInstance().getUserInfo().getEmail());
        }else if(type == 6){//换绑邮箱(2/2)
            tvTitle.setText("换绑邮箱(2/2)");
            tvTip.setText("新邮箱");
            tvRight.setText("完成");
            tvRight.setTextColor(0xFF858C9F);
            llCountryCode.setVisibility(View.GONE);
        }

        // Types 1 to 3 are phone modes and get a numeric keyboard; types 4 to 6 get plain text
        // entry and an email hint.
        if(type < 4){
            etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else {
            etPhone.setHint("请输入邮箱地址");
            etPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(v -> finish());
        tvRight.setOnClickListener(v -> {
            // isFastClick must return true for the click to be handled, so rapid repeated taps are
            // dropped before any validation or request runs.
            if (!SingleClickUtil.isFastClick()) return;
            if (TextUtils.isEmpty(etPhone.getText())) {
                if(type < 4){
                    ToastUtil.showToast("请输入您的手机号");
                }else {
                    ToastUtil.showToast("请输入您的邮箱号");
                }

                return;
            }
            if(type < 4) {
                // A phone number is accepted only at exactly 11 characters; for example a 10-digit
                // entry is rejected here and nothing is sent.
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showToast("请输入正确手机号");
                    return;
                }
            }else {
                if (!RegularUtil.checkEmail(etPhone.getText().toString())) {
                    ToastUtil.showToast("请输入正确邮箱地址");
                    return;
                }
            }
            // The code is checked only for being non-empty; whether it is correct is decided by
            // the server.
            if (TextUtils.isEmpty(etCode.getText())) {
                ToastUtil.showToast("请输入验证码");
                return;
            }
            // Each mode fills different bean fields: binding sets only the new value, step one of
            // a rebind sets only the old value, and step two sets both, taking the old value and
            // its code from the extras passed by step one.
            if(type == 1){//绑定手机号
                BindPhoneBean bean = new BindPhoneBean();
                bean.setNewMobile(etPhone.getText().toString());
                bean.setNewCaptcha(etCode.getText().toString());
                bindPhone(bean);

            }else if(type == 2){//换绑手机号(1/2 获取验证码)
                BindPhoneBean bean = new BindPhoneBean();
                bean.setOldMobile(etPhone.getText().toString());
                bean.setOldCaptcha(etCode.getText().toString());
                bindPhone(bean);
            }else if(type == 3){//换绑手机号(2/2)
                BindPhoneBean bean = new BindPhoneBean();
                bean.setNewMobile(etPhone.getText().toString());
                bean.setNewCaptcha(etCode.getText().toString());
                // These extras exist only when this instance was started by step one's success
                // callback with type 3.
                bean.setOldMobile(getIntent().getStringExtra("phone"));
                bean.setOldCaptcha(getIntent().getStringExtra("code"));
                bindPhone(bean);
            }else if(type == 4){//绑定邮箱
                BindEmailBean bean = new BindEmailBean();
                bean.setNewEmail(etPhone.getText().toString());
                bean.setNewCaptcha(etCode.getText().toString());
                bindEmail(bean);

            }else if(type == 5){//换绑邮箱(1/2)
                BindEmailBean bean = new BindEmailBean();
                bean.setOldEmail(etPhone.getText().toString());
                bean.setOldCaptcha(etCode.getText().toString());
                bindEmail(bean);
            }else if(type == 6){//换绑邮箱(2/2)
                BindEmailBean bean = new BindEmailBean();
                bean.setNewEmail(etPhone.getText().toString());
                bean.setNewCaptcha(etCode.getText().toString());
                bean.setOldEmail(getIntent().getStringExtra("email"));
                bean.setOldCaptcha(getIntent().getStringExtra("code"));
                bindEmail(bean);
            }
        });

        // Applies the same emptiness and format checks as the submit button, so a code is
        // requested only for a well-formed number or address.
        tvCode.setOnClickListener(v -> {
            if (!SingleClickUtil.isFastClick()) return;
            if (TextUtils.isEmpty(etPhone.getText())) {
                if(type < 4){
                    ToastUtil.showToast("请输入您的手机号");
                }else {
                    ToastUtil.showToast("请输入您的邮箱号");
                }
                return;
            }
            if(type < 4) {
                if (etPhone.getText().toString().length() != 11) {
                    ToastUtil.showToast("请输入正确手机号");
                    return;
                }
            }else {
                if (!RegularUtil.checkEmail(etPhone.getText().toString())) {
                    ToastUtil.showToast("请输入正确邮箱地址");
                    return;
                }
            }
            // Types up to 3 request an SMS code for the number and higher types request an email
            // code; in rebind step two this sends the code to the new value being entered.
            if(type <= 3){
                //获取手机验证码
                getPhoneCode();
            }else {
                //邮箱验证码
                getEmailCode();
            }
        });
        // Both watchers call judge after every edit, so the submit button colour tracks whether
        // both fields currently hold text.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judge();
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judge();
            }
        });
    }

    /**
     * Changes only the button colour, orange when both fields are non-empty and grey otherwise; it
     * does not enable or disable the button, and the click handler repeats its own checks.
     */
    private void judge() {
        if (!TextUtils.isEmpty(etPhone.getText()) && !TextUtils.isEmpty(etCode.getText())) {
            tvRight.setTextColor(0xFFED931E);
        } else {
            tvRight.setTextColor(0xFF858C9F);
        }
    }



    /**
     * Success means a result code of 0. Other codes show nothing and leave the screen open, and
     * onError says so in a toast.
     */
    private void bindPhone(BindPhoneBean bindBean) {
        // The body is the bean serialised by Gson and posted to the mobile bind endpoint through
        // postForToken.
        HttpUtls.getInstance().postForToken(this, "server/user/mobile/bind",
                new Gson().toJson(bindBean), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("绑定失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        // A code of 0 means success; types 1 and 3 then finish the flow, while
                        // type 2 moves on to step two.
                        if (resultData.getCode() == 0) {
                            if(type == 1 || type == 3){
                                if(type == 1){
                                    ToastUtil.showToast("绑定手机号成功");
                                }else {
                                    ToastUtil.showToast("换绑手机号成功");
                                }
                                // The stored user info is read as JSON, parsed into
                                // LoginPhoneData, given the new mobile number and written back, so
                                // the saved copy matches what the server accepted.
                                String userInfo = GlobalConfig.getInstance().getUserInfo(ChangePhoneActivity.this);
                                LoginPhoneData data = new Gson().fromJson(userInfo, LoginPhoneData.class);
                                data.getData().getUserInfo().setMobile(bindBean.getNewMobile());
                                GlobalConfig.getInstance().setUserInfo(ChangePhoneActivity.this, new Gson().toJson(data));
                                // The notification is posted after the new JSON has been saved and
                                // before the Bean singleton is updated.
                                NotifyCenter.instance.notify("NTF_USERINFO_CHANGE", 0, 0);
                                // ActivityManager.finishActivity is called with this class before
                                // this instance calls finish, so after a rebind the step-one
                                // screen, which stayed open under this one, can be closed along
                                // with it.
                                ActivityManager.getInstance().finishActivity(ChangePhoneActivity.class);
                                Bean.getInstance().setUserInfoBean(data.getData().getUserInfo());
                                finish();
                            }else if(type == 2){
                                // Step one does not finish itself; it starts a fresh instance with
                                // type 3 and passes the verified old number and its code as the
                                // "phone" and "code" extras.
                                Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneActivity.class);
                                intent.putExtra("phone", etPhone.getText().toString());
                                intent.putExtra("code", etCode.getText().toString());
                                intent.putExtra("type", 3);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors bindPhone for email: same success rule, with types 4 and 6 completing and type 5
     * starting step two.
     */
    private void bindEmail(BindEmailBean bindBean) {
        HttpUtls.getInstance().postForToken(this, "server/user/email/bind",
                new Gson().toJson(bindBean), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("绑定失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        if (resultData.getCode() == 0) {
                            if(type == 4 || type == 6){
                                if(type == 4){
                                    ToastUtil.showToast("绑定邮箱成功");
                                }else {
                                    ToastUtil.showToast("换绑邮箱成功");
                                }
                                String userInfo = GlobalConfig.getInstance().getUserInfo(ChangePhoneActivity.this);
                                LoginPhoneData data = new Gson().fromJson(userInfo, LoginPhoneData.class);
                                // Only the email field of the stored user info changes; everything
                                // else parsed from the saved JSON is written back unchanged.
                                data.getData().getUserInfo().setEmail(bindBean.getNewEmail());
                                GlobalConfig.getInstance().setUserInfo(ChangePhoneActivity.this, new Gson().toJson(data));
                                NotifyCenter.instance.notify("NTF_USERINFO_CHANGE", 0, 0);
                                ActivityManager.getInstance().finishActivity(ChangePhoneActivity.class);
                                Bean.getInstance().setUserInfoBean(data.getData().getUserInfo());
                                finish();
                            }else if(type == 5){
                                // The old address travels as "email" rather than "phone", matching
                                // the key that the type 6 branch of the submit handler reads.
                                Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneActivity.class);
                                intent.putExtra("email", etPhone.getText().toString());
                                intent.putExtra("code", etCode.getText().toString());
                                intent.putExtra("type", 6);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        // The JSON body is built by hand around the field text, giving {"mobile": "<entered
        // text>"}.
        String param = "{\n" +
                "  \"mobile\": \"" + etPhone.getText().toString() + "\"\n" +
                "}";
        HttpUtls.getInstance().postForToken(this, "server/user/mobile/send",
                param, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        CodeData messageData = new Gson().fromJson(response, CodeData.class);
                        // The countdown starts only on a result code of 0; a failed request or a
                        // non-zero code leaves the button showing its current text and still
                        // clickable.
                        if (messageData.getCode() == 0) {
                            countDown();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getEmailCode() {
        // Same hand-built body as getPhoneCode, but keyed "email" and posted to the email send
        // endpoint.
        String param = "{\n" +
                "  \"email\": \"" + etPhone.getText().toString() + "\"\n" +
                "}";
        HttpUtls.getInstance().postForToken(this, "server/user/email/send",
                param, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        CodeData messageData = new Gson().fromJson(response, CodeData.class);
                        if (messageData.getCode() == 0) {
                            countDown();
                        }
                    }
                });
    }

    private void countDown() {
        // A countdown still running (a second send answered) stops, so only one chain ticks.
        if (mHandler != null) stopCountDownHandle();
        // The handler runs on the main looper, so handleMessage may update tvCode directly even
        // though it is started from a network callback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // With second at 90, each message one second apart lowers it: the first tick
                    // shows 89s, the ninetieth shows 0s and schedules one more tick, and that tick
                    // resets the text and re-enables the button, about 91 seconds after the send
                    // succeeded.
                    if (second > 0) {
                        second--;
                        tvCode.setText("重新发送" + second + "s");
                        // The button is disabled from the first tick, one second after success,
                        // and stays disabled until the countdown resets.
                        tvCode.setEnabled(false);
                        // Each tick schedules the next one, so the chain keeps going only while
                        // messages keep being posted.
                        countDownHandle();
                    } else {
                        // 重置为默认时间
                        second = 90;
                        tvCode.setText("获取验证码");
                        tvCode.setEnabled(true);
                        // Removing everything on the handler ends the chain; nothing is pending at
                        // this point, but it keeps the reset path final.
                        stopCountDownHandle();
                    }
                }
            }
        };
        // Only the first message is posted here; handleMessage posts all the later ones.
        countDownHandle();
    }

    // 发送handler
    private void countDownHandle() {
        // Message 1 is the only value handleMessage acts on; the 1000 ms delay sets the countdown
        // step.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    // 移除handler
    private void stopCountDownHandle() {
        // A null token removes every pending message and callback on this handler, which stops the
        // countdown wherever it is.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending ticks when the activity is destroyed, so the handler does not go on
        // updating tvCode after the screen is gone.
        if (mHandler != null) stopCountDownHandle();
    }
}
