/*
 * Robolectric tests for the Mine tab and the screens it leads to: each test signs in through the
 * shared AppTest helpers, builds a screen with Robolectric, drives it with taps, and checks the
 * views, the next started Intent or the backend's reply through api. Server data arrives after the
 * screen is built, so most checks of loaded text first wait with waitUntil instead of asserting at
 * once. The small helpers read a TextView's text or the first RecyclerView row. scanned answers a
 * ScanActivity's pending camera request so the scan tests can choose what was read.
 */
package com.renvalor.jyyl.ui_mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.ui_commen.AgreementActivity;
import com.renvalor.jyyl.ui_mine.mine.AboutActivity;
import com.renvalor.jyyl.ui_mine.mine.DefinedActivity;
import com.renvalor.jyyl.ui_mine.mine.HelpAndFeedbackActivity;
import com.renvalor.jyyl.ui_mine.mine.MsgActivity;
import com.renvalor.jyyl.ui_mine.mine.PoinsHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.ScanActivity;
import com.renvalor.jyyl.ui_mine.mine.ViewingHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteListActivity;
import com.renvalor.jyyl.ui_mine.mine.set.AccountManagerActivity;
import com.renvalor.jyyl.ui_mine.mine.set.RedemptionCodeActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.EpisodeNumHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.VipHistoryActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MineTest extends AppTest {

    /**
     * The cast means the id must name a TextView or a subclass; any other view throws
     * ClassCastException, and an id not in the layout gives a NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View row(RecyclerView list) {
        // findViewHolderForAdapterPosition returns null until the adapter has data and the list
        // has laid out that position, so the wait must come first or the next line would throw.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private String rowText(RecyclerView list, int id) {
        return ((TextView) row(list).findViewById(id)).getText().toString();
    }

    @Test
    public void helpAndAboutPagesShowAndAboutOpensEachAgreement() {
        signIn("13800000001");
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        assertEquals("帮助与反馈", text(help, R.id.tv_title));
        tap(help.findViewById(R.id.iv_back));
        assertTrue(help.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen shows the uid of the user signed in above.
        assertEquals("10001", text(about, R.id.tv_uid));
        int[] rows = {R.id.ll_agreement_one, R.id.ll_agreement_two, R.id.ll_agreement_five, R.id.ll_agreement_six};
        // Parallel to rows: the fifth agreement row is expected to send type 3 and the sixth type
        // 2, so the expected types are not in row order.
        int[] types = {0, 1, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            tap(about.findViewById(rows[i]));
            // getNextStartedActivity removes the Intent it returns, so each pass of the loop sees
            // only the start caused by its own tap.
            Intent document = shadowOf(about).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), document.getComponent().getClassName());
            assertEquals(types[i], document.getIntExtra("type", 0));
        }
    }

    /** Hands in what the camera would give for the scan the screen asked for. */
    private void scanned(ScanActivity scan, String text) {
        // Passing the pending request's own Intent back lets receiveResult find the request code
        // the screen used, so the screen handles the answer as the result of its own request.
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan(HmsScan.QRCODE_SCAN_TYPE, text)));
    }

    @Test
    public void scanningAnInviteLinkOpensTheInviteCentreWithItsCode() {
        signIn("13800000001");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The code query parameter of the share link is what InviteActivity must receive under the
        // "invite" extra; the scan screen then closes.
        scanned(scan, "https://api.app.example/share?code=AB1002");
        Intent invite = shadowOf(scan).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("AB1002", invite.getStringExtra("invite"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aScannedLoginKeyIsConfirmedWithTheServerAndAnEmptyScanIsRefused() throws Exception {
        signIn("13800000001");
        ScanActivity empty = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A scan whose text is empty must not be sent: confirming only shows a toast and the
        // screen stays open.
        scanned(empty, "");
        tap(empty.findViewById(R.id.tv_sure));
        assertEquals("暂未扫描出内容", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scanned(scan, "login-key-1");
        // Before confirming, a non-empty key shows the current user's name on the scan screen.
        assertEquals("剧友10001", text(scan, R.id.tv_name));
        tap(scan.findViewById(R.id.tv_sure));
        waitUntil(scan::isFinishing);
        // Asking the server about the same key after the screen has closed returns code 40702 in
        // the reply, which shows the confirm tap reached the server for that key.
        assertTrue(api("server/auth/qrcode/scan?key=login-key-1", null).contains("\"code\":40702"));
    }

    /**
     * Tapping rb_mine switches to the Mine tab, whose views the callers read.
     */
    private MainActivity mineTab() {
        GlobalConfig.getInstance().setShowAdTime(app);  // the home tab's daily banner is seen: no dialog of its own
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rb_mine));
        return main;
    }

    @Test
    public void theMineTabShowsTheServersUserAndRefreshesWhenItChanges() {
        signIn("13800000001");
        MainActivity main = mineTab();
        // The user name is filled in only after the server's user info arrives, so the tab is
        // polled rather than read once.
        waitUntil(() -> "剧友10001".equals(text(main, R.id.tv_username)));
        assertEquals("UID:10001", text(main, R.id.tv_uid));
        assertEquals("200", text(main, R.id.tv_money));
        assertEquals("开通会员", text(main, R.id.tv_buy_vip));

        // The code is redeemed on a separate screen while MainActivity stays alive; the Mine tab
        // must update its VIP button and expiry text on its own, with no restart.
        RedemptionCodeActivity redeem = Robolectric.buildActivity(RedemptionCodeActivity.class).setup().get();
        ((TextView) redeem.findViewById(R.id.et_phone)).setText("VIP7DAYS");
        tap(redeem.findViewById(R.id.tv_sure));
        waitUntil(() -> "去续费".equals(text(main, R.id.tv_buy_vip)));
        assertTrue(text(main, R.id.tv_vip_time).endsWith(" 到期"));
    }

    @Test
    public void theBannerShowsAndOpensItsLink() {
        signIn("13800000001");
        MainActivity main = mineTab();
        View banner = main.findViewById(R.id.iv_ad);
        // The banner is hidden until its ad data has loaded.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        tap(banner);
        // peekNextStartedActivity leaves the Intent in place so the next line can take it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://api.app.example/activity/2", link.getDataString());

        shadowOf(app).checkActivities(true);  // no app here opens the link
        // With checkActivities(true) an Intent that no activity resolves makes startActivity
        // throw; this second tap must neither crash the test nor leave a dialog showing.
        tap(banner);
        settle();
        assertNull(dialog());
    }

    @Test
    public void aNewerNoticeShowsTheDotAndReadingTheNoticesClearsIt() {
        signIn("13800000001");
        // The controller is kept, unlike in mineTab, so the activity can be paused and resumed
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.rb_mine));
        View dot = main.findViewById(R.id.v_notify);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        tap(main.findViewById(R.id.iv_msg));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());
        // Building MsgActivity from the Intent the tab started keeps any extras the tab passed.
        MsgActivity notices = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_data);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Pausing and resuming MainActivity runs its resume path again, which is when the dot has
        // to notice the notices were read and hide.
        controller.pause().resume();
        waitUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void viewingHistoryListsTogglesFollowAndOpensThePlayer() throws Exception {
        signIn("13800000001");
        // playTime is given in milliseconds: 65000 ms is 65 s, shown as 01:05 below, and episode
        // 1003 is shown as the third episode.
        api("server/playlet/history/add", "{\"playletId\":1,\"episodeId\":1003,\"playTime\":65000}");
        ViewingHistoryActivity history = Robolectric.buildActivity(ViewingHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_data);
        assertEquals("星河归来", rowText(list, R.id.tv_name));
        assertEquals("已观看 第3集 01:05", rowText(list, R.id.tv_num));
        // A playlet with viewing history starts as followed; tapping the row's follow icon
        // unfollows it, which is checked on screen and in the server's favourite list.
        assertEquals("已追", rowText(list, R.id.tv_collect));
        tap(row(list).findViewById(R.id.iv_collect));
        waitUntil(() -> "追剧".equals(rowText(list, R.id.tv_collect)));
        assertFalse(api("server/playlet/favorite/list?page=1&limit=30", null).contains("星河归来"));

        tap(row(list));
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("playletId", 0));
        // The player receives index 2 for the third episode, one less than the episode number
        // shown in the row.
        assertEquals(2, player.getIntExtra("mSelectedPosition", 0));
        assertTrue(player.getBooleanExtra("isFromHome", false));

        // A newer history entry for playlet 2 must appear first after a refresh.
        api("server/playlet/history/add", "{\"playletId\":2,\"episodeId\":2001,\"playTime\":1000}");
        pull(history.findViewById(R.id.refresh_layout), false);
        assertEquals("长安夜雨", rowText(list, R.id.tv_name));
    }

    @Test
    public void aLoadMoreLostOnTheNetworkAsksForTheSamePageAgain() throws Exception {
        // Three accounts bind to code AB1001 so the invitee list of the user signed in next has
        // three rows.
        for (String invitee : new String[]{"13800000011", "13800000012", "13800000013"}) {
            signIn(invitee);
            api("server/invite/bind", "{\"invitationCode\":\"AB1001\"}");
        }
        signIn("13800000001");
        for (int i = 1; i <= 3; i++) {  // three rows in each list, as there are three notices
            api("server/playlet/history/add", "{\"playletId\":" + i + ",\"episodeId\":" + (i * 1000 + 1) + ",\"playTime\":1000}");
            api("server/recharge/pay", "{\"id\":11,\"rechargeType\":\"POINTS\",\"platformType\":\"ALI\",\"payType\":\"APP\"}");
            // Each order is marked paid so it appears in the points, episode and VIP histories.
            backend.paid(backend.lastOrderNo());
        }
        AtomicBoolean offline = new AtomicBoolean();
        // Every request goes through this interceptor: while offline is set it throws IOException,
        // otherwise it rewrites limit=30 to limit=2; a URL without limit=30 keeps its page size
        // and that screen would never show just two rows.
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {  // pages of two rows
            if (offline.get()) throw new IOException("network lost");
            return chain.proceed(chain.request().newBuilder().url(chain.request().url().toString().replace("limit=30", "limit=2")).build());
        }).build());
        for (Class<? extends Activity> type : Arrays.asList(MsgActivity.class, ViewingHistoryActivity.class, PoinsHistoryActivity.class,
                EpisodeNumHistoryActivity.class, VipHistoryActivity.class, InviteListActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_data);
            SmartRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
            // Three rows in pages of two: the first page shows 2 rows, and the one remaining row
            // is on page 2.
            waitUntil(() -> list.getAdapter().getItemCount() == 2);
            // The load-more request fails on the network; the retry that follows must ask for page
            // 2 again, since a counter that moved on to page 3 would get no rows and the list
            // would stay at 2.
            offline.set(true);
            pull(refresh, true);
            offline.set(false);
            pull(refresh, true);
            waitUntil(() -> list.getAdapter().getItemCount() == 3);
        }
    }

    @Test
    public void theCustomScanScreenReturnsWhatItsCameraViewReports() {
        // No sign-in is needed: this screen only reports what its camera view reads.
        DefinedActivity screen = Robolectric.buildActivity(DefinedActivity.class).setup().get();
        // The camera view is the first child of the rim FrameLayout.
        RemoteView camera = (RemoteView) ((FrameLayout) screen.findViewById(R.id.rim)).getChildAt(0);
        // An empty value is ignored, so the screen stays open.
        camera.report(new HmsScan(HmsScan.QRCODE_SCAN_TYPE, ""));
        assertFalse(screen.isFinishing());
        camera.report(new HmsScan(HmsScan.QRCODE_SCAN_TYPE, "hello"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned HmsScan travels under DefinedActivity.SCAN_RESULT and carries the scanned
        // text as its original value.
        HmsScan result = shadowOf(screen).getResultIntent().getParcelableExtra(DefinedActivity.SCAN_RESULT);
        assertEquals("hello", result.getOriginalValue());
    }

    @Test
    public void aWeChatOnlyAccountIsAskedOnceToBind() throws Exception {
        // A social login with a WeChat code gives an account with no phone or email; the next
        // three lines store its session (user JSON, static token, Bean user) by hand.
        String json = api("server/auth/login/social", "{\"code\":\"wx-code-10002\"}");
        LoginPhoneData user = new Gson().fromJson(json, LoginPhoneData.class);
        GlobalConfig.getInstance().setUserInfo(app, json);
        Config.ACCESSTOKEN = user.getData().getTokenInfo().getAccess_token();
        Bean.getInstance().setUserInfoBean(user.getData().getUserInfo());
        MainActivity main = mineTab();
        // Opening the Mine tab for this account shows the bind prompt, and confirming it opens the
        // account manager.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你当前还未绑定手机号或邮箱，请前往绑定。", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        tap(ask.findViewById(R.id.tv_sure));
        assertEquals(AccountManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main.findViewById(R.id.rb_msg));
        tap(main.findViewById(R.id.rb_mine));
        // After leaving and coming back to the Mine tab the latest dialog is still the same
        // instance, so the prompt was not shown a second time.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
