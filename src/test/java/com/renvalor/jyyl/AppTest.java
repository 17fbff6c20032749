package com.renvalor.jyyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the app's tests: a fresh backend replacement per test with the app's hosts mapped to it,
 * and a way to sign a user in as a finished login leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static long lastTap;
    private final Set<TextureView> shown = new HashSet<>();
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
        // Calls still in flight end here, so that no answer reaches the next test's screens.
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        settle();
        backend.stop();
    }

    /** Lets the calls in flight end and their answers reach the screens. */
    protected void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps a view as a person does: not sooner than the 500 ms double-tap guard (wall clock) allows. */
    protected void tap(View view) {
        try {
            Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken after the click has run, so the guard's own reading is never later than this one.
        lastTap = System.currentTimeMillis();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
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

    /** Like waitUntil, with the clock moving so that delayed work (polling, countdowns) runs. */
    protected void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** Lets this much clock time pass, answers arriving meanwhile. */
    protected void pass(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server as the signed-in user (GET when json is null). */
    protected String api(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(Config.BASE_URL + path).header("Authorization", "Bearer " + Config.ACCESSTOKEN);
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        return backend.client().newCall(request.build()).execute().body().string();
    }

    /** Pulls the list down to refresh or up to load more, as a person does once it is idle, and waits until it settles. */
    protected void pull(SmartRefreshLayout refresh, boolean more) {
        waitTicking(() -> more ? refresh.autoLoadMore() : refresh.autoRefresh());
        waitTicking(() -> refresh.getState() == RefreshState.None);
    }

    /** Each laid-out page of the list that has no surface yet gets one, as the display gives it. */
    protected void giveSurfaces(RecyclerView pages) {
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            TextureView video = pages.getChildAt(i).findViewById(R.id.textureview);
            if (shown.add(video)) {
                video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
            }
        }
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The dialog on screen, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A finger dragged straight down the view (up when to lies above from), as fractions of its height. */
    protected static void drag(View view, float from, float to) {
        float x = view.getWidth() / 2f, y0 = view.getHeight() * from, y1 = view.getHeight() * to;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y1, 0));
    }
}
