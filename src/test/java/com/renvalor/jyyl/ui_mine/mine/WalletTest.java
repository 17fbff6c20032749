/*
 * Robolectric tests for the wallet screen and the points pages it leads to. The first test buys a
 * points package through the API and checks the balance on MyWalletActivity. It then builds each
 * next screen from the intent the previous one started: EpisodeNumActivity, the points history,
 * and VipActivity on its points tab. The second test checks that when the balance cannot be
 * loaded, with nobody signed in or with the server answering code 500, tapping the balance opens
 * nothing.
 */
package com.renvalor.jyyl.ui_mine.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.ui_mine.mine.vip.EpisodeNumActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.EpisodeNumHistoryActivity;
import com.renvalor.jyyl.ui_mine.mine.vip.MyWalletActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WalletTest extends AppTest {

    /**
     * Activity overload of the AppTest text helper: reads a TextView by id from the whole
     * activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Shared by both history screens: waits until the one points order is bound, then checks that
     * its row shows 600 points.
     */
    private void assertPointsHistory(Activity history) {
        RecyclerView rows = history.findViewById(R.id.rv_data);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("剧点记录", text(history, R.id.tv_title));
        TextView price = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_price);
        assertEquals("600点", price.getText().toString());
    }

    @Test
    public void walletShowsBalancesAndLeadsToThePointsPageAndItsHistory() throws Exception {
        signIn("13800000001");
        // A POINTS order for package id 11 is created and marked paid, so the wallet balance reads
        // 800 and the history lists a 600-point record.
        api("server/recharge/pay", "{\"id\":11,\"rechargeType\":\"POINTS\",\"platformType\":\"ALI\",\"payType\":\"APP\"}");
        backend.paid(backend.lastOrderNo());
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitUntil(() -> "800".equals(text(wallet, R.id.tv_num)));
        assertEquals("0.00", text(wallet, R.id.tv_red));

        tap(wallet.findViewById(R.id.ll_num));
        // Built from the intent the wallet started, so any extras the app put on it reach the
        // points screen.
        EpisodeNumActivity points = Robolectric.buildActivity(EpisodeNumActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("800", text(points, R.id.tv_num));
        tap(points.findViewById(R.id.tv_history));
        // PoinsHistoryActivity, reached from tv_history, and EpisodeNumHistoryActivity opened
        // directly must both show the same single record.
        assertPointsHistory(Robolectric.buildActivity(PoinsHistoryActivity.class, shadowOf(points).getNextStartedActivity()).setup().get());
        assertPointsHistory(Robolectric.buildActivity(EpisodeNumHistoryActivity.class).setup().get());

        tap(points.findViewById(R.id.tv_recharge));
        Intent recharge = shadowOf(points).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), recharge.getComponent().getClassName());
        // Recharge opens VipActivity on the points tab; using 0 as the getIntExtra default makes a
        // missing extra fail this check.
        assertEquals(1, recharge.getIntExtra("index", 0));
    }

    @Test
    public void aFailedWalletRequestIsToldAndTheBalanceStaysClosed() throws Exception {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();  // nobody signed in
        // The failed balance request ends in the retry toast, after which the balance row must
        // start no activity.
        waitUntil(() -> "暂未获取到余额，请重试".equals(ShadowToast.getTextOfLatestToast()));
        tap(wallet.findViewById(R.id.ll_num));
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // The transport succeeds with HTTP 200, so the failure lies only in the payload's code 500
        // and its missing data.
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> new Response.Builder()  // a refusal without data
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":500,\"msg\":\"系统繁忙\"}")).build()).build());
        MyWalletActivity refused = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Lets the refused request finish before the tap, so the tap sees the screen's refused
        // state.
        settle();
        tap(refused.findViewById(R.id.ll_num));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
