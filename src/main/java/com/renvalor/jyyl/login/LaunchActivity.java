/*
 * Decides where the app goes at launch. When GlobalConfig's getFirst reports true, an agreement
 * dialog is shown. Accepting it runs judge after a two-second delay, and declining closes the
 * activity. Otherwise a version query is sent: a parsed reply is stored in Bean and goes straight
 * to judge, while a network error first shows an opening-screen ad whose every outcome leads to
 * judge. judge reads the saved login JSON, opens MainActivity or LoginActivity, and finishes this
 * screen either way.
 */
package com.renvalor.jyyl.login;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.VersionData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.event.IInitFileCallBack;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.VersionUtils;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adsdk.ADDuotSdk;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.AgreementDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.apache.http.util.TextUtils;

public class LaunchActivity extends BaseViewActivity {
    /**
     * In the shown code this view is used only to post the delayed judge call after the agreement
     * is accepted.
     */
    private ImageView ivBg;
    /**
     * Passed to the ad SDK as the view that hosts the opening-screen ad.
     */
    private FrameLayout adContainer;

    @Override
    protected void initView() {
        ivBg = findViewById(R.id.iv_bg);
        adContainer = findViewById(R.id.adContainer);
    }

    /**
     * Calls setFirst before finishing, matching the MainActivity path in judge, so both outcomes
     * update the same flag.
     */
    private void jumpToLogin() {
        startActivity(LoginActivity.class);
        GlobalConfig.getInstance().setFirst(LaunchActivity.this);
        finish();
    }

    @Override
    protected void initData() {
        if (GlobalConfig.getInstance().getFirst(this)) {
            final AgreementDialog agreementDialog = new AgreementDialog(this);
            agreementDialog.setListener(new AgreementDialog.AgreementListener() {
                @Override
                public void onResult() {
                    agreementDialog.dismiss();
                    // A 2000 ms delay posted through the view, so judge runs on the UI thread
                    // after the dialog is gone.
                    ivBg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            judge();
                        }
                    }, 2000);
                }

                @Override
                public void onFinish() {
                    agreementDialog.dismiss();
                    // Declining closes the launch screen without opening any other activity.
                    finish();
                }
            });
            agreementDialog.show();
        } else {
            // Sends the local version name and the fixed os value "ANDROID" as query parameters.
            OkHttpUtils.get()
                    .url("https://api.launcher.example/server/sys/version")
                    .addParams("version", VersionUtils.getLocalVersionName(this))
                    .addParams("os", "ANDROID")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(TAG,"==onError==>");
                            setAd();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A successful reply is kept in the Bean singleton and skips the ad
                            // entirely.
                            VersionData dataBean = new Gson().fromJson(response, VersionData.class);
                            Bean.getInstance().setVersionData(dataBean);
                            Log.e(TAG,"==onResponse==>judge");
                            judge();
                        }
                    });

        }
    }

    private void setAd() {
        // The SDK is initialised before OpenScreen is asked to fill adContainer.
        ADDuotSdk.getInstance().init(LaunchActivity.this);
        ADDuotSdk.getInstance().OpenScreen(LaunchActivity.this,new IInitFileCallBack() {
            @Override
            public void onSuccess() {
                // Success, failure and close all call judge, so launch continues however the ad
                // ends.
                judge();
            }

            @Override
            public void onFailure() {
                judge();
            }

            @Override
            public void onClose() {
                judge();
            }
        },adContainer);
    }

    private void judge() {
            String info = GlobalConfig.getInstance().getUserInfo(LaunchActivity.this);
            // A missing or empty saved login counts as no session and leads to login.
            if(!TextUtils.isEmpty(info)){
                KLog.i(TAG,info);
                Gson gson = new Gson();
                LoginPhoneData phoneData = gson.fromJson(info,LoginPhoneData.class);
                // The expiry text must match this pattern, and it is read in the device's default
                // time zone to get epoch milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date d2 = sdf.parse(phoneData.getData().getTokenInfo().getRefreshTokenExpire());
                    long refreshTokenExpire = d2.getTime();
                    // The session is reused only while the refresh expiry is strictly later than
                    // now. An expiry equal to or earlier than the current time sends the user to
                    // login.
                    if(refreshTokenExpire > System.currentTimeMillis()){
                        // The access token goes into the static Config field before MainActivity
                        // starts.
                        Config.ACCESSTOKEN = phoneData.getData().getTokenInfo().getAccess_token();
                        Bean.getInstance().setUserInfoBean(phoneData.getData().getUserInfo());
                        startActivity(MainActivity.class);
                        GlobalConfig.getInstance().setFirst(LaunchActivity.this);
                        finish();
                    }else {
                        jumpToLogin();
                    }

                } catch (ParseException e) {
                    // An expiry that cannot be parsed is handled like an expired one.
                    jumpToLogin();
                    e.printStackTrace();
                }
            }else {
                jumpToLogin();
            }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_launch;
    }
}
