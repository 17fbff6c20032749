package com.renvalor.jyyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.NotifyCenter;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: a fresh backend replacement per test with the app's hosts mapped to it,
 * and a way to sign a user in as a finished login leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        OkHttpUtils.initClient(backend.client());
        NotifyCenter.instance = new NotifyCenter();
        Config.ACCESSTOKEN = "";
        Bean.getInstance().setUserInfoBean(null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs the account of this mobile or email in (registering it when new). */
    protected LoginPhoneData signIn(String mobileOrEmail) {
        String json = backend.login(mobileOrEmail);
        LoginPhoneData data = new Gson().fromJson(json, LoginPhoneData.class);
        GlobalConfig.getInstance().setFirst(app);
        GlobalConfig.getInstance().setUserInfo(app, json);
        Config.ACCESSTOKEN = data.getData().getTokenInfo().getAccess_token();
        Bean.getInstance().setUserInfoBean(data.getData().getUserInfo());
        return data;
    }

    /** Taps a view as a person does: not sooner than the double-tap guard allows. */
    protected void tap(View view) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the WeChat app, as far as the app can see it. */
    protected void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /**
     * Plays the WeChat app answering a request: its SDK sends the answer to the app's entry
     * activity, and the intent it started is returned for the test to start that activity with.
     */
    protected Intent answerFromWeChat(BaseResp resp, String entryActivity) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entryActivity;
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(wechat, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
