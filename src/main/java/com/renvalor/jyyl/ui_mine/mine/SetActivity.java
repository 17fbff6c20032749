/*
 * Settings screen. It seeds the auto-unlock checkbox from the stored user-info JSON, reads the
 * young-mode flag and the cache size, and routes taps through one onClick to sub-screens, cache
 * clearing, logout or account deletion. Toggling auto-unlock posts the profile to
 * server/user/edit. On success it writes the new flag back into both the in-memory Bean and the
 * stored JSON. Toggling young mode changes only local config and broadcasts NTF_REFRESH. Logout
 * clears the stored user info locally, while account deletion waits for the server to confirm
 * before doing the same.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.AliPlayerGlobalSettings;
import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.UserInfoBean;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.manager.ActivityManager;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.VersionUtils;
import com.velnono.lib.base.utils.ViewUtils;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.LogoffDialog;
import com.renvalor.jyyl.login.LoginActivity;
import com.renvalor.jyyl.ui_mine.mine.set.AccountManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.set.OrderManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.set.RedemptionCodeActivity;
import com.renvalor.jyyl.ui_mine.mine.set.SwitchActivity;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;
import com.renvalor.jyyl.utils.DataCleanManager;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SetActivity extends BaseViewActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private LinearLayout llUserManager;
    private LinearLayout llBuy;
    private LinearLayout llVersion;
    private TextView tvVersion;
    private LinearLayout llCache;
    private TextView tvCache;
    private LinearLayout llLogoff;
    private TextView tvRight;
    private TextView tvLogout;
    private LinearLayout llRedemptionCode;
    /**
     * Mirrors the profile's auto-unlock-episode flag; any change to it goes to the server through
     * postData.
     */
    private CheckBox cbLook;

    @Override
    protected int setCreateView() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        llUserManager = findViewById(R.id.ll_user_manager);
        llBuy = findViewById(R.id.ll_buy);
        llVersion = findViewById(R.id.ll_version);
        tvVersion = findViewById(R.id.tv_version);
        llCache = findViewById(R.id.ll_cache);
        tvCache = findViewById(R.id.tv_cache);
        llLogoff = findViewById(R.id.ll_logoff);
        tvRight = findViewById(R.id.tv_right);
        tvLogout = findViewById(R.id.tv_logout);
        llRedemptionCode = findViewById(R.id.ll_redemption_code);
        cbLook = findViewById(R.id.cb_look);
        tvSwitch = findViewById(R.id.tv_switch);
        cbYoung = findViewById(R.id.cb_young);

        // Rounded backgrounds are built in code, each using the dp_27 dimension as its corner
        // radius.
        ViewUtils.setCornerRadiusShape(tvLogout, 0xFFF5F6F8,
                getResources().getDimension(R.dimen.dp_27));

        ViewUtils.setCornerRadiusShape(tvSwitch, 0x29ED931E,
                getResources().getDimension(R.dimen.dp_27));
    }

    @Override
    protected void initData() {
        tvTitle.setText("设置");
        // The concatenation forces a String for setText; a null name would appear as the word
        // null.
        tvVersion.setText(VersionUtils.getLocalVersionName(this)+"");

        String s = GlobalConfig.getInstance().getUserInfo(this);
        LoginPhoneData loginPhoneData = new Gson().fromJson(s, LoginPhoneData.class);

        // The checkbox starts from the locally stored profile, not from a fresh server read.
        cbLook.setChecked(loginPhoneData.getData().getUserInfo().isAutoUnlockEpisode());
        // Young mode is a local setting only; it is never sent to the server.
        cbYoung.setChecked(GlobalConfig.getInstance().getYoung(this));

        // Any exception while measuring the cache is shown as 0MB instead of ending the screen.
        try {
            tvCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            tvCache.setText("0MB");
        }
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        llUserManager.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llLogoff.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        llRedemptionCode.setOnClickListener(this);

        cbLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both directions of the toggle call postData. postData reads cbLook.isChecked()
                // itself rather than using isChecked.
                postData();
            }
        });

        cbYoung.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved at once with no server call. NTF_REFRESH is then broadcast
                // through NotifyCenter for whatever observes it.
                GlobalConfig.getInstance().setYoung(SetActivity.this,isChecked);

                NotifyCenter.instance.notify("NTF_REFRESH", 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap is handled only when isFastClick returns true; a false result drops it.
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ll_user_manager) {
            startActivity(AccountManagerActivity.class);
        } else if (v.getId() == R.id.ll_buy) {
            startActivity(OrderManagerActivity.class);
        } else if (v.getId() == R.id.ll_version) {

        } else if (v.getId() == R.id.ll_cache) {
            // Clears the player's global caches and then the app's own caches. The size is
            // measured again afterwards, so the label shows what is left.
            AliPlayerGlobalSettings.clearCaches();
            DataCleanManager.clearAllCache(this);
            try {
                tvCache.setText(DataCleanManager.getTotalCacheSize(this));
            } catch (Exception e) {
                tvCache.setText("0MB");
            }
        } else if (v.getId() == R.id.ll_logoff) {
            // Account deletion starts only from the dialog's confirm callback; dismissing the
            // dialog does nothing.
            LogoffDialog dialog = new LogoffDialog(SetActivity.this);
            dialog.setListener(new LogoffDialog.SureDialogListener() {
                @Override
                public void onResult() {
                    logOff();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_logout) {
            // Logout is purely local. It clears the stored user info and marks the IM web view as
            // not loaded, then closes every other activity, opens login and finishes this one.
            GlobalConfig.getInstance().clearUserInfo(this);

            IMWebViewUtil.getInstance().setLoad(false);

            // finishOtherActivity keeps this activity alive long enough to start LoginActivity and
            // then finish itself.
            ActivityManager.getInstance().finishOtherActivity();
            startActivity(LoginActivity.class);
            finish();
        } else if (v.getId() == R.id.ll_redemption_code) {
            startActivity(RedemptionCodeActivity.class);
        } else if (v.getId() == R.id.tv_switch) {
            startActivity(SwitchActivity.class);
        }
    }

    private TextView tvSwitch;
    /**
     * Builds the edit request from the stored avatar, gender and nickname, so those fields are
     * resent unchanged alongside the new auto-unlock flag.
     */
    private void postData() {
        String s = GlobalConfig.getInstance().getUserInfo(this);
        LoginPhoneData loginPhoneData = new Gson().fromJson(s, LoginPhoneData.class);
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setAvatar(loginPhoneData.getData().getUserInfo().getAvatar());
        userInfoBean.setGender(loginPhoneData.getData().getUserInfo().getGender());
        userInfoBean.setNickname(loginPhoneData.getData().getUserInfo().getNickname());
        // The flag is read from the checkbox when the request is built, not when the response
        // arrives.
        userInfoBean.setAutoUnlockEpisode(cbLook.isChecked());

        HttpUtls.getInstance().postForToken(this,
                "server/user/edit", new Gson().toJson(userInfoBean),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG,response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);

                        // Local state changes only on code 0. loginPhoneData is the copy parsed at
                        // the start of this call, so the stored JSON is rewritten from it with
                        // only the flag changed.
                        if (resultData.getCode() == 0) {
                            loginPhoneData.getData().getUserInfo().setAutoUnlockEpisode(userInfoBean.isAutoUnlockEpisode());
                            // Both the Bean singleton and the persisted JSON are updated, so code
                            // reading either one sees the same value.
                            Bean.getInstance().setUserInfoBean(loginPhoneData.getData().getUserInfo());
                            GlobalConfig.getInstance().setUserInfo(SetActivity.this,new Gson().toJson(loginPhoneData));
                        }
                    }
                }
        );
    }

    private CheckBox cbYoung;

    /*注销账户*/
    private void logOff() {
        // The account-deletion request is a token-authenticated POST with an empty body.
        HttpUtls.getInstance().postForToken(this,
                "server/auth/unsubscribe", "",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG,response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);

                        // Everything is cleared only after the server returns code 0.
                        // finishAllActivity is used here, unlike logout's finishOtherActivity, yet
                        // this activity still starts login and calls finish on itself afterwards.
                        if (resultData.getCode() == 0) {
                            GlobalConfig.getInstance().clearUserInfo(SetActivity.this);
                            ActivityManager.getInstance().finishAllActivity();
                            startActivity(LoginActivity.class);
                            finish();
                        }
                    }
                }
        );
    }
}
