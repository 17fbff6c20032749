/*
 * Robolectric tests of the settings, account, account-switch and redeem screens. Each test signs
 * in, builds a screen, taps through it and checks toasts, dialogs, started screens, the session
 * kept in GlobalConfig and Bean, and the server's copy of the user through serverUser. next
 * asserts which screen was started and builds it from that same Intent; redeem submits one code;
 * bindThenChange runs the whole bind-then-change flow for either a phone number or an email
 * address.
 */
package com.renvalor.jyyl.ui_mine.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.WeChatApp;
import com.renvalor.jyyl.login.LoginActivity;
import com.renvalor.jyyl.ui_mine.mine.set.AccountManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.set.OrderManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.set.RedemptionCodeActivity;
import com.renvalor.jyyl.ui_mine.mine.set.SwitchActivity;
import com.renvalor.jyyl.ui_mine.mine.set.bind.ChangePhoneActivity;
import com.renvalor.jyyl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.UserInfoBean;
import com.velnono.lib.base.bean.UserInfoData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.NotifyCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Text is set directly, with no key events, before the screen's button is tapped.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started Intent is consumed here; if a different screen was started the assertion
        // fails, and if none was started getComponent throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog confirmDialog(String title) {
        // The most recently created dialog is taken, and its title check makes sure it is the
        // confirmation expected and not another dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        return dialog;
    }

    private View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private UserInfoBean serverUser() throws Exception {
        // Reads the user from the server rather than from local state, so checks see what was
        // really saved.
        return new Gson().fromJson(api("server/user/info", null), UserInfoData.class).getData();
    }

    private RedemptionCodeActivity redeem(String code) {
        RedemptionCodeActivity screen = Robolectric.buildActivity(RedemptionCodeActivity.class).setup().get();
        // Clearing toasts before the tap means later toast checks see only what this submission
        // produced.
        ShadowToast.reset();
        type(screen, R.id.et_phone, code);
        tap(screen.findViewById(R.id.tv_sure));
        return screen;
    }

    @Test
    public void aRedeemCodeAddsItsPointsOrVipDaysOnceAndASecondUseIsRefused() throws Exception {
        signIn("13800000001");
        RedemptionCodeActivity points = redeem("POINTS100");
        waitUntil(points::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The account starts with 200 points, as the Mine tab shows, and POINTS100 adds 100: 200 +
        // 100 = 300.
        assertEquals(300, Bean.getInstance().getUserInfo().getPoints());
        RedemptionCodeActivity vip = redeem("VIP7DAYS");
        waitUntil(vip::isFinishing);
        assertFalse(Bean.getInstance().getUserInfo().getVipExpiredTime().isEmpty());

        RedemptionCodeActivity again = redeem("POINTS100");
        waitToast("兑换失败");
        // After the refusal the latest dialog has been closed again and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
        // The server still has 300 points, so the refused second use added nothing.
        assertEquals(300, serverUser().getPoints());
    }

    @Test
    public void savedAccountsAreSwitchedToRemovedAndAdded() {
        // The first account's login data is kept to compare its token after switching back.
        LoginPhoneData first = signIn("13800000001");
        signIn("reader@example.com");
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        // Row 0 is the first account saved; tapping it restarts MainActivity with type 1 and
        // restores that account's user and token.
        tap(row(switcher.findViewById(R.id.rv_data), 0).findViewById(R.id.ll_content));
        Intent main = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("type", 0));
        assertEquals(10001, Bean.getInstance().getUserInfo().getUserId());
        assertEquals(first.getData().getTokenInfo().getAccess_token(), Config.ACCESSTOKEN);

        SwitchActivity edit = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_data);
        // tv_right toggles edit mode, and its label reads the done text while editing.
        tap(edit.findViewById(R.id.tv_right));
        assertEquals("完成", text(edit, R.id.tv_right));
        // Removing row 1 asks for confirmation, then drops the second account from storage and
        // from the list.
        tap(row(list, 1).findViewById(R.id.tv_del));
        tap(confirmDialog("是否确定清除账号 ？").findViewById(R.id.tv_sure));
        assertEquals(1, GlobalConfig.getInstance().getAllUserInfo(app).size());
        assertEquals(1, list.getAdapter().getItemCount());

        tap(edit.findViewById(R.id.tv_right));
        // After edit mode ends, row 1 exists again although one account remains, drawn at full
        // alpha (255 of 0 to 255), and tapping it opens the login screen.
        assertEquals(255, ((ImageView) row(list, 1).findViewById(R.id.iv_head)).getImageAlpha());
        tap(row(list, 1).findViewById(R.id.ll_content));
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatIsBoundThroughTheWeChatApp() throws Exception {
        signIn("13800000001");
        WeChatApp.install(app);
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        AccountManagerActivity account = controller.get();
        assertEquals("未绑定", text(account, R.id.tv_wx));
        assertEquals("13800000001", text(account, R.id.tv_phone));
        tap(account.findViewById(R.id.ll_wchat));
        assertEquals(WeChatApp.PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-new";
        // WXEntryActivity is built with the answer WeChat would send back carrying the auth code;
        // the account page must then show WeChat as bound, and the server must agree.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(app, WXEntryActivity.class, resp)).setup();
        waitUntil(() -> "已绑定".equals(text(account, R.id.tv_wx)));
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverUser().isBindSocial());

        // While the account page is alive a receiver for this refresh broadcast is registered.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(app).hasReceiverForIntent(refresh));
        tap(account.findViewById(R.id.iv_back));
        controller.pause().stop().destroy();
        // Destroying the page must unregister the receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(refresh));
    }

    /** Types the address (or keeps the one shown) and has a captcha sent to it. */
    private void sendCaptcha(ChangePhoneActivity screen, String address) {
        // With null the address already in the field is kept, as on the first step of a change.
        if (address != null) {
            type(screen, R.id.et_phone, address);
        }
        tap(screen.findViewById(R.id.tv_code));
        // The button switching to its resend countdown text shows the captcha request went out.
        waitTicking(() -> text(screen, R.id.tv_code).startsWith("重新发送"));
    }

    /** From the account page: binds the address (a wrong captcha first), then changes it in two steps. */
    private void bindThenChange(int row, int label, String ask, String address, String bound, String newAddress, String changed) throws Exception {
        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        AccountManagerActivity account = controller.get();
        assertEquals("未绑定", text(account, label));
        tap(account.findViewById(row));
        tap(confirmDialog(ask).findViewById(R.id.tv_sure));
        ChangePhoneActivity bind = next(account, ChangePhoneActivity.class);
        sendCaptcha(bind, address);
        // Picks a code that is surely wrong: if the backend's captcha is 000000 it types 111111,
        // otherwise 000000.
        type(bind, R.id.et_code, "000000".equals(backend.captcha(address)) ? "111111" : "000000");
        tap(bind.findViewById(R.id.tv_right));
        // After the wrong captcha the screen must still be open once this time has passed.
        pass(3000);
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_code, backend.captcha(address));
        tap(bind.findViewById(R.id.tv_right));
        waitToast(bound);
        assertTrue(bind.isFinishing());
        // Pausing and resuming the account page makes it read the newly bound address.
        controller.pause().resume();
        assertEquals(address, text(account, label));

        tap(account.findViewById(row));
        ChangePhoneActivity oldStep = next(account, ChangePhoneActivity.class);
        // Changing starts on a step that shows the bound address already filled in.
        assertEquals(address, text(oldStep, R.id.et_phone));
        sendCaptcha(oldStep, null);
        type(oldStep, R.id.et_code, backend.captcha(address));
        tap(oldStep.findViewById(R.id.tv_right));
        // The second step opens only after the old address's captcha is accepted.
        waitUntil(() -> shadowOf(oldStep).peekNextStartedActivity() != null);
        ChangePhoneActivity newStep = next(oldStep, ChangePhoneActivity.class);
        sendCaptcha(newStep, newAddress);
        type(newStep, R.id.et_code, backend.captcha(newAddress));
        tap(newStep.findViewById(R.id.tv_right));
        waitToast(changed);
        // Finishing the change closes both steps.
        assertTrue(oldStep.isFinishing() && newStep.isFinishing());
        controller.pause().resume();
        assertEquals(newAddress, text(account, label));
    }

    @Test
    public void aPhoneIsBoundWithItsCaptchaThenChangedInTwoSteps() throws Exception {
        // Signing in by email leaves the phone unbound, so the flow starts from the bind prompt.
        signIn("reader@example.com");
        bindThenChange(R.id.ll_phone, R.id.tv_phone, "你未绑定手机号是否绑定？", "13900000009", "绑定手机号成功", "13900000010", "换绑手机号成功");
        assertEquals("13900000010", serverUser().getMobile());
    }

    @Test
    public void anEmailIsBoundWithItsCaptchaThenChangedInTwoSteps() throws Exception {
        // Signing in by phone leaves the email unbound.
        signIn("13800000001");
        bindThenChange(R.id.ll_email, R.id.tv_email, "你未绑定邮箱是否绑定？", "reader@example.com", "绑定邮箱成功", "new@example.com", "换绑邮箱成功");
        assertEquals("new@example.com", serverUser().getEmail());
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenTheOrderPage() throws Exception {
        signIn("13800000001");
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "clip.bin"))) {
            // 1536 * 1024 = 1,572,864 bytes, which is 1,572,864 / 1024 / 1024 = 1.5, shown as
            // "1.5MB".
            out.write(new byte[1536 * 1024]);
        }
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("1.5MB", text(settings, R.id.tv_cache));
        tap(settings.findViewById(R.id.ll_cache));
        assertEquals("0B", text(settings, R.id.tv_cache));

        tap(settings.findViewById(R.id.ll_buy));
        assertEquals("订购关系设置", text(next(settings, OrderManagerActivity.class), R.id.tv_title));
    }

    @Test
    public void theAutoUnlockSwitchIsSavedAndTheYouthSwitchIsKeptAndReloadsContent() throws Exception {
        signIn("13800000001");
        // A one-element array lets the lambda count notifications, since a local int could not be
        // changed inside it.
        int[] reloads = {0};
        NotifyCenter.instance.addListen("NTF_REFRESH", (data, type) -> reloads[0]++);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(settings.findViewById(R.id.cb_look));
        // Checking the auto-unlock box updates the stored user JSON and the server's copy of the
        // user.
        waitUntil(() -> GlobalConfig.getInstance().getUserInfo(app).contains("\"autoUnlockEpisode\":true"));
        assertTrue(serverUser().isAutoUnlockEpisode());

        tap(settings.findViewById(R.id.cb_young));
        assertTrue(GlobalConfig.getInstance().getYoung(app));
        // Turning the youth switch on sends exactly one NTF_REFRESH notification and is saved
        // locally.
        assertEquals(1, reloads[0]);
        // A fresh SetActivity must read both switches back as checked.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_young)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_look)).isChecked());
    }

    @Test
    public void logOutReturnsToLogin() {
        signIn("13800000001");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_logout));
        // Logging out empties the stored user info, opens login and closes settings.
        assertEquals("", GlobalConfig.getInstance().getUserInfo(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deletingTheAccountEndsItOnTheServer() throws Exception {
        signIn("13800000001");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(settings.findViewById(R.id.ll_logoff));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitUntil(settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GlobalConfig.getInstance().getUserInfo(app));
        // The old token no longer works on the server: user info now returns code 401.
        assertTrue(api("server/user/info", null).contains("\"code\":401"));
    }
}
