/*
 * Robolectric tests for the VIP and points purchase screen, driving VipActivity against the
 * AppTest backend. Each test signs a phone number in and opens the screen through open(tab). That
 * method registers a listener that counts NTF_USERINFO_CHANGE notices into userChanged, then waits
 * until both lists have loaded before the test taps through a purchase. The Alipay test flips
 * PayTask's static paid flag by reflection and restores it in finally, while the WeChat test feeds
 * a PayResp back through WXPayEntryActivity. The last test seeds orders through the API and pages
 * through VipHistoryActivity.
 */
package com.renvalor.jyyl.ui_mine.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.WeChatApp;
import com.renvalor.jyyl.adapter.VipHistoryAdapter;
import com.renvalor.jyyl.ui_mine.mine.vip.VipHistoryActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.renvalor.jyyl.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.UserInfoBean;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.NotifyCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VipPayTest extends AppTest {
    private VipActivity activity;
    /**
     * Counts user-info change notices, so a test can tell whether the screen refreshed the user
     * after an order was confirmed; JUnit builds a new instance per test, so it starts at zero
     * each time.
     */
    private final AtomicInteger userChanged = new AtomicInteger();

    /**
     * Returns the root view of the fragment at index in the activity's fragment manager; in these
     * tests 0 is the VIP packages tab and 1 the points tab.
     */
    private View page(int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Reads the text of textId in every row of list listId. Each row must already be bound,
     * because findViewHolderForAdapterPosition gives null for an unlaid row and the chained call
     * would then throw, so callers wait for the last row first.
     */
    private static List<String> texts(View page, int listId, int textId) {
        RecyclerView rv = page.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Opens the purchase screen on a tab and waits for its packages and pay methods. */
    private void open(int tab) {
        // Registered before the activity is built, so a change notice sent during setup is counted
        // too.
        NotifyCenter.instance.addListen("NTF_USERINFO_CHANGE", (obj, data) -> userChanged.incrementAndGet());
        activity = Robolectric.buildActivity(VipActivity.class, new Intent().putExtra("index", tab)).setup().get();
        // The pay list must hold exactly two methods and the package list at least one; waiting on
        // both keeps tests from reading half-loaded lists.
        waitUntil(() -> ((RecyclerView) page(tab).findViewById(R.id.rv_pay)).getAdapter().getItemCount() == 2
                && ((RecyclerView) page(tab).findViewById(R.id.rv_vip)).getAdapter().getItemCount() > 0);
    }

    private UserInfoBean storedUser() {
        // Parses the saved login JSON back into LoginPhoneData, so assertions see the user as the
        // app stored it rather than as the screen shows it.
        return new Gson().fromJson(GlobalConfig.getInstance().getUserInfo(app), LoginPhoneData.class).getData().getUserInfo();
    }

    private static void setAlipayPaid(boolean paid) throws Exception {
        // The field is static (null target), so the value stays set for later tests until it is
        // written back.
        Field field = PayTask.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    @Test
    public void purchaseScreenListsPackagesAndPayMethods() throws Exception {
        signIn("13800000001");
        open(0);
        assertEquals(Arrays.asList("7天", "30天", "365天"), texts(page(0), R.id.rv_vip, R.id.tv_time));
        assertEquals(Arrays.asList("9.90", "30.00", "198.00"), texts(page(0), R.id.rv_vip, R.id.tv_price));
        assertEquals(Arrays.asList("支付宝", "微信"), texts(page(0), R.id.rv_pay, R.id.tv_pay));
        assertEquals("未开通会员", text(page(0), R.id.tv_type));

        // The second radio child switches to the points tab; waiting until position 3 is bound
        // ensures all four points packages are laid out before texts() reads them.
        tap(((RadioGroup) activity.findViewById(R.id.rg_title)).getChildAt(1));
        waitTicking(() -> ((RecyclerView) page(1).findViewById(R.id.rv_vip)).findViewHolderForAdapterPosition(3) != null);
        assertTrue(!page(0).isShown() && page(1).isShown());
        assertEquals(Arrays.asList("600剧点", "3300剧点", "7200剧点", "12000剧点"), texts(page(1), R.id.rv_vip, R.id.tv_num));
        assertEquals(Arrays.asList("支付宝", "微信"), texts(page(1), R.id.rv_pay, R.id.tv_pay));
        // On the points tab tv_type shows the points balance, 200 before any purchase, instead of
        // the membership state.
        assertEquals("200", text(page(1), R.id.tv_type));
    }

    @Test
    public void alipayAnswersUnpaidUntilPaidThenConfirmsTheOrderAndRefreshesTheUser() throws Exception {
        signIn("13800000001");
        open(0);
        tap(activity.findViewById(R.id.tv_buy));
        // With paid still false the first purchase ends in the failure toast, and the backend's
        // status endpoint reports data false for that order.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api("server/pay/notify/status?orderNo=" + backend.lastOrderNo(), null).contains("\"data\":false"));

        setAlipayPaid(true);
        try {
            // The failed order number is kept so the retry can be shown to create a new order
            // instead of reusing it.
            String unpaid = backend.lastOrderNo();
            tap(activity.findViewById(R.id.tv_buy));
            waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
            String order = backend.lastOrderNo();
            assertFalse(order.equals(unpaid));
            pass(3000);
            assertEquals(0, userChanged.get());  // polling: the provider has not confirmed the order yet

            // Marking the order paid on the backend lets the screen's status check succeed.
            // Exactly one user-change notice must follow, and the stored user then has a VIP
            // expiry date that tv_points shows after its prefix.
            backend.paid(order);
            waitTicking(() -> userChanged.get() == 1);
            assertFalse(storedUser().getVipExpiredTime().isEmpty());
            assertEquals("到期日期：" + storedUser().getVipExpiredTime(), text(page(0), R.id.tv_points));
        } finally {
            // Reset in finally so a failed assertion cannot leave paid true for the tests that run
            // afterwards.
            setAlipayPaid(false);
        }
    }

    @Test
    public void wechatPayAnswerArrivesThroughTheEntryActivity() throws Exception {
        signIn("13800000001");
        // Installed before opening, so the pay request leaves as an activity started in
        // WeChatApp.PACKAGE.
        WeChatApp.install(app);
        open(1);
        RecyclerView pay = page(1).findViewById(R.id.rv_pay);
        // Position 1 of the pay list is WeChat, matching the order 支付宝 then 微信 asserted in the
        // first test.
        tap(pay.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_pay));
        tap(activity.findViewById(R.id.tv_buy));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatApp.PACKAGE, request.getComponent().getPackageName());
        PayReq req = new PayReq();
        // Rebuilds the PayReq from the launch extras; its prepay id is "wx" plus the order number,
        // which ties the request to the order just made.
        req.fromBundle(request.getExtras());
        assertEquals("wx" + backend.lastOrderNo(), req.prepayId);

        // The order is marked paid before the answer arrives, so the confirmation after a success
        // answer finds it paid.
        backend.paid(backend.lastOrderNo());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Intent answer = WeChatApp.answer(app, WXPayEntryActivity.class, resp);
        // During setup WXPayEntryActivity hands the answer on and must finish itself at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        waitTicking(() -> userChanged.get() == 1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The balance moves from 200 to 800, and tv_type on the points tab shows the stored value.
        assertEquals(800, storedUser().getPoints());
        assertEquals("800", text(page(1), R.id.tv_type));
    }

    @Test
    public void orderHistoryPagesThroughPaidOrders() throws Exception {
        signIn("13800000001");
        // Thirty-one paid VIP orders: the first for package id 2, the rest for id 1. A final
        // unpaid id 3 order must not be listed, so the total reaches 31, not 32.
        for (int i = 0; i < 31; i++) {
            api("server/recharge/pay", "{\"id\":" + (i == 0 ? 2 : 1) + ",\"rechargeType\":\"VIP\",\"platformType\":\"ALI\",\"payType\":\"APP\"}");
            backend.paid(backend.lastOrderNo());
        }
        api("server/recharge/pay", "{\"id\":3,\"rechargeType\":\"VIP\",\"platformType\":\"ALI\",\"payType\":\"APP\"}");  // unpaid
        VipHistoryActivity history = Robolectric.buildActivity(VipHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_data);
        SmartRefreshLayout refresh = history.findViewById(R.id.refresh_layout);
        // The first page holds 30 rows, newest first: a 7天 (id 1) order is at position 0, and the
        // oldest id 2 order, 30天, only appears at position 30 after loading more.
        waitUntil(() -> rows.getAdapter().getItemCount() == 30);
        assertEquals("订单记录", text(history.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("7天", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("9.90元", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_price));

        // pull with true loads the next page (30 to 31 rows); pull with false refreshes back to
        // the first page of 30.
        pull(refresh, true);
        waitTicking(() -> rows.getAdapter().getItemCount() == 31);
        assertEquals("30天", ((VipHistoryAdapter) rows.getAdapter()).getCurrentList().get(30).getTitle());
        pull(refresh, false);
        waitTicking(() -> rows.getAdapter().getItemCount() == 30);
    }
}
