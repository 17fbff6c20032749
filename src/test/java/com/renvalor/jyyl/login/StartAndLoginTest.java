/*
 * Walks the app's start and sign-in flow under Robolectric. It covers the consent dialog on first
 * start and routing from the launch screen to main or login by the stored refresh-token expiry. It
 * also covers phone, email and WeChat sign-in, the agreement documents and per-screen network
 * callbacks. Tests build screens, tap views, and learn where the app went by taking started
 * intents off the application's queue with nextScreen or waitForScreen. Each successful sign-in is
 * checked in three places that must agree: the stored user JSON in GlobalConfig, the static
 * Config.ACCESSTOKEN and the Bean singleton.
 */
package com.renvalor.jyyl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.WeChatApp;
import com.renvalor.jyyl.dialog.AgreementDialog;
import com.renvalor.jyyl.dialog.LoadingDialog;
import com.renvalor.jyyl.dialog.SureDialog;
import com.renvalor.jyyl.ui_commen.AgreementActivity;
import com.renvalor.jyyl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StartAndLoginTest extends AppTest {

    /**
     * Takes one intent off the queue of started activities. It returns null when none was started,
     * Void.class when the intent names no component, and otherwise the class it targets. Because
     * each call consumes an intent, a second call returning null proves a screen opened only once.
     */
    private Class<?> nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Void.class : classOf(next);
    }

    /**
     * Resolves the target class by name; an unknown class fails the test instead of returning
     * null.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls until some activity start is queued, keeping it in a one-slot array because a lambda
     * cannot assign a local variable. It then checks the intent; if a different screen opens
     * first, the test fails.
     */
    private void waitForScreen(Class<?> screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen, classOf(next[0]));
    }

    /**
     * Rewrites only the refreshTokenExpire value in the stored user JSON, leaving the rest of the
     * signed-in state as it was. For example, "2020-01-01 10:00:00" replaces whatever string that
     * key held.
     */
    private void saveRefreshExpiry(String expiry) {
        String user = GlobalConfig.getInstance().getUserInfo(app);
        GlobalConfig.getInstance().setUserInfo(app, user.replaceAll("\"refreshTokenExpire\":\"[^\"]*\"",
                "\"refreshTokenExpire\":\"" + expiry + "\""));
    }

    @Test
    public void firstStartAsksForConsentAgreeingLeadsToLoginAndDecliningAsksAgain() {
        // The first launch shows the agreement dialog. Its cancel button finishes the launch
        // screen and leaves the first-start flag set, so the next launch asks again.
        LaunchActivity declined = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AgreementDialog dialog = (AgreementDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tv_cancel));
        assertTrue(declined.isFinishing());
        assertTrue(GlobalConfig.getInstance().getFirst(app));

        Robolectric.buildActivity(LaunchActivity.class).setup();
        AgreementDialog again = (AgreementDialog) ShadowDialog.getLatestDialog();
        // A new dialog instance must be showing, not the one already dismissed.
        assertTrue(again != dialog && again.isShowing());
        tap(again.findViewById(R.id.tv_update));
        // Agreeing routes nowhere at once. Login opens only after 2 looper seconds, and the
        // first-start flag is then cleared.
        assertNull(nextScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class, nextScreen());
        assertFalse(GlobalConfig.getInstance().getFirst(app));
    }

    @Test
    public void laterStartsOpenMainWithAnUnexpiredLoginAndLoginOtherwise() {
        LoginPhoneData data = signIn("13800000001");
        // Clearing the in-memory token shows that the launch screen restores it from the stored
        // user JSON.
        Config.ACCESSTOKEN = "";
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitForScreen(MainActivity.class);
        assertEquals(data.getData().getTokenInfo().getAccess_token(), Config.ACCESSTOKEN);
        assertEquals(10001, Bean.getInstance().getUserInfo().getUserId());

        // An expiry in the past sends the same launch to login instead of main.
        saveRefreshExpiry("2020-01-01 10:00:00");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void aRefreshTokenExpiringInTheNoonHourIsReadOnTheTwentyFourHourClock() {
        // The default zone is process-wide, so the finally block restores it whatever the outcome.
        TimeZone saved = TimeZone.getDefault();
        // Worked example: at 20:00 UTC, (6 - 20 + 36) % 24 - 12 = 10, giving GMT+10, where it is
        // 06:00. Adding 36 keeps the dividend positive, and subtracting 12 keeps the offset in
        // -12..+11.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone where it is now about 06:00, so 12:30 today lies ahead and 00:30 behind
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((6 - utcHour + 36) % 24) - 12)));
        try {
            signIn("13800000001");
            // The expiry is 12:30 today in that zone, some hours ahead. Read on a twelve-hour
            // clock it would be 00:30, already past, and login would open instead of main.
            saveRefreshExpiry(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 12:30:00");
            Robolectric.buildActivity(LaunchActivity.class).setup();
            waitForScreen(MainActivity.class);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aFailedVersionCheckShowsTheSplashAdAndThenRoutesOnce() {
        signIn("13800000001");
        // Stopping the backend makes the version check fail.
        backend.stop();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The splash ad must fill adContainer before anything routes.
        waitUntil(() -> launch.<android.view.ViewGroup>findViewById(R.id.adContainer).getChildCount() > 0);
        assertNull(nextScreen());
        // After 10 looper seconds main has opened, and the null that follows shows it was started
        // only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(MainActivity.class, nextScreen());
        assertNull(nextScreen());
    }

    @Test
    public void phoneLoginChecksTheInputSendsACaptchaCountsDownAndSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        TextView getCode = login.findViewById(R.id.tv_code);
        // The checks run in order: agreement box first, then an empty number, then a short number.
        // Each rejected tap only shows a toast.
        tap(getCode);
        assertEquals("请同意隐私条款和登录协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_account)).setChecked(true);
        tap(getCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        tap(getCode);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000009");
        tap(getCode);
        // The code is sent once the backend holds a captcha for the number. The latest dialog must
        // then be closed before the countdown is read.
        waitUntil(() -> backend.captcha("13900000009") != null);
        waitUntil(() -> !login.isFinishing() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One looper second into the countdown the button reads 89 seconds left and stays
        // disabled.
        assertEquals("重新发送89s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        EditText code = login.findViewById(R.id.et_code);
        // Picks whichever of 111111 and 000000 the backend did not send, so the code is surely
        // wrong. The dialog must close without any screen opening.
        code.setText("000000".equals(backend.captcha("13900000009")) ? "111111" : "000000");
        tap(login.findViewById(R.id.tv_login));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen());

        // The real captcha signs in: main opens, login finishes, and the stored JSON, the access
        // token and the Bean user must agree.
        code.setText(backend.captcha("13900000009"));
        tap(login.findViewById(R.id.tv_login));
        waitForScreen(MainActivity.class);
        assertTrue(login.isFinishing());
        LoginPhoneData saved = new Gson().fromJson(GlobalConfig.getInstance().getUserInfo(app), LoginPhoneData.class);
        assertEquals("13900000009", saved.getData().getUserInfo().getMobile());
        assertEquals(saved.getData().getTokenInfo().getAccess_token(), Config.ACCESSTOKEN);
        assertEquals(saved.getData().getUserInfo().getUserId(), Bean.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void emailLoginChecksTheAddressAndSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switching to the email form also changes the explanation text beneath it.
        tap(login.findViewById(R.id.iv_phone));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_email).getVisibility());
        assertEquals("未注册的邮箱号将自动注册并登录", ((TextView) login.findViewById(R.id.tv_explian)).getText().toString());
        ((CheckBox) login.findViewById(R.id.cb_account)).setChecked(true);
        EditText email = login.findViewById(R.id.et_email);
        // An address with nothing after the @ is refused with a toast before any code is sent.
        email.setText("reader@");
        tap(login.findViewById(R.id.tv_code_email));
        assertEquals("请输入正确邮箱地址", ShadowToast.getTextOfLatestToast());

        email.setText("reader@example.com");
        tap(login.findViewById(R.id.tv_code_email));
        waitUntil(() -> backend.captcha("reader@example.com") != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.captcha("reader@example.com"));
        tap(login.findViewById(R.id.tv_login));
        waitForScreen(MainActivity.class);
        assertEquals("reader@example.com", Bean.getInstance().getUserInfo().getEmail());
    }

    /**
     * Shared WeChat path. It installs the WeChat package so the SDK finds it, and can recreate the
     * login screen as a rotation would. It then opens the WeChat form, ticks its agreement box and
     * taps login, which must start an activity in WeChat's package. Finally it sends back an auth
     * response with the given code through WXEntryActivity, which must finish at once.
     */
    private LoginActivity wechatLogin(String code, boolean rotated) throws Exception {
        WeChatApp.install(app);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        if (rotated) {
            screen.recreate(); // as the system does on a rotation
        }
        // Taken after any recreate, so this is the live instance and not the destroyed one.
        LoginActivity login = screen.get();
        tap(login.findViewById(R.id.iv_weichat));
        ((CheckBox) login.findViewById(R.id.cb_wx)).setChecked(true);
        tap(login.findViewById(R.id.ll_wchat));
        assertEquals(WeChatApp.PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Intent answer = WeChatApp.answer(app, WXEntryActivity.class, resp);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        return login;
    }

    @Test
    public void wechatLoginWithABoundAccountSignsIn() throws Exception {
        // This code belongs to a bound account, so sign-in must end on main with user 10002.
        wechatLogin("wx-code-10002", false);
        waitForScreen(MainActivity.class);
        assertEquals(10002, Bean.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void aLoginScreenRotatedBeforeWechatAnswersSignsInOnce() throws Exception {
        GlobalConfig.getInstance().setFirstBindInvite(app); // signed in before: no invitation to read
        wechatLogin("wx-code-10002", true);
        waitForScreen(MainActivity.class);
        // After settling, no second start may be queued, so the rotated screen signed in only
        // once.
        settle();
        assertNull(nextScreen());
    }

    @Test
    public void wechatLoginWithoutAnAccountAsksToRegisterAndSwitchesToThePhoneForm() throws Exception {
        // An unknown code brings a dialog asking to register first. Confirming it shows the phone
        // form, hides the WeChat choice and opens nothing.
        LoginActivity login = wechatLogin("wx-code-unknown", false);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SureDialog);
        SureDialog dialog = (SureDialog) ShadowDialog.getLatestDialog();
        assertEquals("您尚未使用手机号或邮箱注册，请先使用手机号或邮箱注册",
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        tap(dialog.findViewById(R.id.tv_sure));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_wchat_select).getVisibility());
        assertNull(nextScreen());
    }

    @Test
    public void agreementDocumentsOpenByTypeFromTheLoginScreen() {
        // Titles indexed by the type extra: 0 is the user agreement, 1 the privacy policy, and so
        // on. Each document screen must show the title for its type.
        String[] titles = {"用户协议", "隐私政策", "青少年文明公约", "儿童个人信息保护规则", "会员协议"};
        for (int type = 0; type < titles.length; type++) {
            Intent intent = new Intent(app, AgreementActivity.class).putExtra("type", type);
            AgreementActivity document = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
            assertEquals(titles[type], ((TextView) document.findViewById(R.id.tv_title)).getText().toString());
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_phone_privite_explian));
        // The privacy link opens type 1 and the user link type 0. Since getIntExtra falls back to
        // 0, the class check is what shows an agreement screen was really started.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        tap(login.findViewById(R.id.tv_phone_user_explian));
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementActivity.class, classOf(user));
        assertEquals(0, user.getIntExtra("type", 0));
    }

    @Test
    public void aScreenOpenedOverAnotherHasANetworkCallbackOfItsOwnThatClosingTheOtherLeaves() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Counting from the callbacks already registered makes the check independent of any left
        // by earlier screens.
        int before = connectivity.getNetworkCallbacks().size();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // a device takes each callback once: the second screen registers one of its own
        Robolectric.buildActivity(AgreementActivity.class).setup();
        // Two screens give two callbacks. Destroying login removes only its own and leaves the
        // agreement screen's.
        assertEquals(before + 2, connectivity.getNetworkCallbacks().size());
        login.pause().stop().destroy();
        assertEquals(before + 1, connectivity.getNetworkCallbacks().size());
    }

    @Test
    public void theLoadingSpinnerTurnsAgainWhenItsDialogIsShownOnceMore() {
        // Show, dismiss, then show again: on the second show the spinner animation must be set and
        // not ended.
        LoadingDialog dialog = new LoadingDialog(Robolectric.buildActivity(LoginActivity.class).setup().get());
        dialog.show();
        dialog.dismiss();
        dialog.show();
        Animation spin = dialog.findViewById(R.id.iv_load).getAnimation();
        assertTrue(spin != null && !spin.hasEnded());
    }
}
