package com.renvalor.jyyl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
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

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
