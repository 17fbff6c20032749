/*
 * Exercises the episode player screen against the test backend. It covers opening on the last
 * watched episode, moving on at completion, swiping between pages, playback gestures and the
 * episode picker. It also covers unlocking by points, VIP or rewarded ad, favourites and sharing.
 * open() builds PlayerActivity from an intent and keeps its page list. run() and until() alternate
 * handing surfaces to laid-out pages, moving the looper clock and sleeping briefly in real time so
 * answers from other threads arrive. Pages are read by adapter position, and server state is
 * checked with direct API calls next to the cached user JSON.
 */
package com.renvalor.jyyl.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.litao.slider.NiftySlider;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adsdk.ADDuotSdk;
import com.renvalor.jyyl.dialog.EpisodePanelDialog;
import com.renvalor.jyyl.dialog.UsePointsDialog;
import com.renvalor.jyyl.ui_mine.mine.VipActivity;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.NotifyCenter;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class PlayerActivityTest extends AppTest {
    /**
     * The account with enough points for the unlock tests; others use different numbers where
     * points must fall short.
     */
    private static final String WITH_POINTS = "13800000001";
    private ActivityController<PlayerActivity> screen;
    private PlayerActivity player;
    private RecyclerView pages;

    /**
     * Keeps the controller, the activity and its page list for the helpers. A position of -1 opens
     * where the user last stopped, and showBar true is what brings up the picker.
     */
    private void open(int playletId, int position, boolean showBar) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("playletId", playletId)
                .putExtra("mSelectedPosition", position).putExtra("showBar", showBar);
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = screen.get();
        pages = player.findViewById(R.id.rv_data);
    }

    /**
     * Lets looper time pass (with a little real time for answers and list diffs); each page that
     * is laid out gets its surface, as the display gives it.
     */
    private void run(long ms) {
        // Steps in 50 ms slices, so run(0) still runs one slice and run(40_000) runs 801. Surfaces
        // are handed out before each slice, so a page laid out in the previous slice can start.
        for (long t = 0; t <= ms; t += 50) {
            giveSurfaces(pages);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Two real milliseconds per slice let answers from background threads reach the
            // looper.
            pause(2);
        }
    }

    private static void pause(long realMs) {
        try {
            Thread.sleep(realMs);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void until(BooleanSupplier condition) {
        // Up to 300 rounds of one 50 ms slice plus 10 ms of real time, about 15 looper seconds and
        // a few real seconds, before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            run(0);
            pause(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T in(int position, int id) {
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(position);
        // Null when the page at that position is not laid out, so early checks test for null
        // first.
        return page == null ? null : page.itemView.findViewById(id);
    }

    private float at(int position) {
        // Throws if the page is not laid out, so callers use it only after playing() or a similar
        // check has found the page.
        return this.<NiftySlider>in(position, R.id.nifty_slider).getValue();
    }

    private boolean playing(int position) {
        NiftySlider slider = in(position, R.id.nifty_slider);
        // Playing means the slider's range is 60000, its value has passed zero and the play icon
        // is hidden. A page that is not laid out never counts as playing.
        return slider != null && slider.getValueTo() == 60000 && slider.getValue() > 0
                && in(position, R.id.iv_play).getVisibility() == View.GONE;
    }

    private int firstPage() {
        // This is the page fully on screen; while a swipe leaves none fully visible it is -1.
        return ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private void swipe(boolean toNext) {
        // Drags from 80% to 20% of the list height for the next page and the reverse for the
        // previous one.
        drag(pages, toNext ? 0.8f : 0.2f, toNext ? 0.2f : 0.8f);
    }

    private int cachedPoints() {
        String json = GlobalConfig.getInstance().getUserInfo(app);
        // Points as held in the cached user JSON, unlike serverPoints, which asks the server.
        return new Gson().fromJson(json, LoginPhoneData.class).getData().getUserInfo().getPoints();
    }

    private JsonObject call(String path, String json) {
        try {
            // Wraps api's checked exceptions so it can be called inside the lambdas given to
            // until.
            return JsonParser.parseString(api(path, json)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private int lastWatched(int playletId) {
        return call("server/playlet/episode/list?playletId=" + playletId, null).getAsJsonObject("data").get("lastPlayIndex").getAsInt();
    }

    private int serverPoints() {
        return call("server/user/wallet", null).getAsJsonObject("data").get("points").getAsInt();
    }

    @Test
    public void opensOnTheLastWatchedEpisodeAndGoesOnToTheNextAtCompletion() {
        signIn(WITH_POINTS);
        // History leaves episode 3002 at 20000 ms. Opening at -1 must therefore start page 1,
        // labelled episode 2, about half a second past that point.
        call("server/playlet/history/add", "{\"playletId\":3,\"episodeId\":3002,\"playTime\":20000}");
        open(3, -1, false);
        until(() -> playing(1));
        assertEquals("第2集", text(in(1, R.id.tv_episode)));
        assertEquals(20500, at(1), 1000);
        // Forty looper seconds later the next episode plays and page 2 is on screen.
        run(40_000);
        until(() -> playing(2));
        assertEquals(2, firstPage());
        run(2000);
        // Pausing the screen must save progress, so the server's last play index becomes 3.
        screen.pause();
        until(() -> lastWatched(3) == 3);
        screen.resume();
        swipe(false);
        // Swiping back must restart episode 2 near its start, under 5000 ms.
        until(() -> firstPage() == 1 && playing(1) && at(1) < 5000);

        // leaving with the back button keeps the position reached
        run(3000);
        float left = at(1);
        tap(player.findViewById(R.id.iv_back));
        // The saved time must lie within a second of the position shown when back was tapped.
        until(() -> Math.abs(call("server/playlet/episode/list?playletId=3", null).getAsJsonObject("data").get("lastPlayIndexTime").getAsLong() - left) < 1000);
    }

    @Test
    public void aSwipeWhileTheNextEpisodeIsStillLoadingFetchesEachEpisodeOnce() throws Exception {
        signIn(WITH_POINTS);
        // the answer for episode 2 is slow the first time it is asked for
        List<String> asked = new CopyOnWriteArrayList<>();
        CountDownLatch slow = new CountDownLatch(1);
        // Every query is recorded. Only the first request for episode 9002 waits on the latch, for
        // up to 10 seconds, so the swipe comes while it is pending; later requests pass straight
        // through.
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {
            String query = chain.request().url().query();
            asked.add(query);
            if (query != null && query.endsWith("episodeId=9002") && Collections.frequency(asked, query) == 1) {
                try {
                    slow.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build());
        open(9, 0, false);
        // Waits until episode 1 plays and the held request for episode 2 has been made.
        until(() -> playing(0) && asked.contains("playletId=9&episodeId=9002"));
        swipe(true);
        until(() -> firstPage() == 1);
        // Releasing the latch lets the held answer arrive after the swipe. Each episode must still
        // have been requested exactly once.
        slow.countDown();
        until(() -> playing(1) && asked.contains("playletId=9&episodeId=9003"));
        settle();
        assertEquals(1, Collections.frequency(asked, "playletId=9&episodeId=9002"));
        assertEquals(1, Collections.frequency(asked, "playletId=9&episodeId=9003"));
    }

    @Test
    public void tapPausesAndResumesSliderSeeksLongPressPlaysAtTwiceTheSpeed() {
        signIn(WITH_POINTS);
        open(9, 0, false);
        until(() -> playing(0));
        TextureView video = in(0, R.id.textureview);
        // A tap pauses: the play icon shows and the position holds for 2 seconds. A second tap
        // resumes at about 1000 per looper second.
        tap(video);
        run(300);
        assertEquals(View.VISIBLE, in(0, R.id.iv_play).getVisibility());
        float paused = at(0);
        run(2000);
        assertEquals(paused, at(0), 0);
        tap(video);
        run(1000);
        assertEquals(paused + 1000, at(0), 600);

        NiftySlider slider = in(0, R.id.nifty_slider);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Dragging from 20% to 75% of the slider shows the time panel while moving. On release the
        // value must pass 40000, since 75% of 60000 is 45000, and playback continues from there.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.75f, y, 0));
        assertEquals(View.VISIBLE, in(0, R.id.ll_time).getVisibility());
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth() * 0.75f, y, 0));
        float target = slider.getValue();
        assertTrue(target > 40000);
        run(1000);
        assertEquals(target + 1000, at(0), 600);

        // A long press shows the forward badge and gains about 4000 in 2 seconds, twice the normal
        // rate. Lifting the finger hides the badge, and the rate drops back to about 1000 per
        // second.
        video.performLongClick();
        assertEquals(View.VISIBLE, in(0, R.id.ll_forward).getVisibility());
        float before = at(0);
        run(2000);
        assertEquals(before + 4000, at(0), 600);
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, in(0, R.id.ll_forward).getVisibility());
        before = at(0);
        run(2000);
        assertEquals(before + 2000, at(0), 600);
    }

    @Test
    public void pickerShowsRangesOfThirtyWithLockMarksAndJumps() {
        signIn(WITH_POINTS);
        open(4, 0, true);
        until(() -> dialog() instanceof EpisodePanelDialog);
        Dialog panel = dialog();
        run(100);
        RecyclerView ranges = panel.findViewById(R.id.rv_title);
        RecyclerView pager = panel.findViewById(R.id.recycler_view);
        // Two ranges, 1-30 and 31-40, follow from 40 episodes split into groups of thirty.
        assertEquals(2, ranges.getAdapter().getItemCount());
        assertEquals("1-30", text(ranges.getChildAt(0)));
        assertEquals("31-40", text(ranges.getChildAt(1)));
        RecyclerView first = (RecyclerView) pager.findViewHolderForAdapterPosition(0).itemView;
        View episode1 = first.findViewHolderForAdapterPosition(0).itemView;
        View episode11 = first.findViewHolderForAdapterPosition(10).itemView;
        // Episode 1, the page opened, shows the sound icon and no lock, while episode 11 shows the
        // lock drawable.
        assertEquals(View.VISIBLE, episode1.findViewById(R.id.iv_sound_icon).getVisibility());
        assertEquals(View.GONE, episode1.findViewById(R.id.iv_look).getVisibility());
        ImageView lock = episode11.findViewById(R.id.iv_look);
        assertEquals(R.mipmap.icon_look, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // Choosing range 31-40 and then its third item, episode 33, must close the picker and jump
        // to page 32.
        tap(ranges.getChildAt(1));
        run(100);
        RecyclerView second = (RecyclerView) pager.findViewHolderForAdapterPosition(1).itemView;
        tap(second.findViewHolderForAdapterPosition(2).itemView);
        run(500);
        assertFalse(panel.isShowing());
        assertEquals(32, firstPage());
        assertEquals("第33集", text(in(32, R.id.tv_episode)));
    }

    @Test
    public void pointsUnlockBuysTheEpisodeAndTheBalanceFalls() {
        signIn(WITH_POINTS);
        // Opens on page 3, the fourth episode, which is locked; after buying, the cached and
        // server balances must both read 150.
        open(8, 3, false);
        until(() -> dialog() instanceof UsePointsDialog);
        Dialog dialog = dialog();
        assertEquals("隐秘的真相 第4集", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("200剧点", text(dialog.findViewById(R.id.tv_money)));
        tap(dialog.findViewById(R.id.ll_buy));
        until(() -> playing(3));
        assertEquals(View.GONE, in(3, R.id.ll_look).getVisibility());
        assertEquals(150, cachedPoints());
        assertEquals(150, serverPoints());
    }

    @Test
    public void withTooFewPointsTheLockedEpisodeOffersVipWhichOpensThePurchaseScreen() {
        signIn("13900000001");
        open(8, 3, false);
        // This account cannot afford the episode, so no points dialog appears. The page shows its
        // lock panel with the VIP offer, and its button opens VipActivity.
        until(() -> in(3, R.id.ll_look) != null && in(3, R.id.ll_look).getVisibility() == View.VISIBLE);
        run(500);
        assertNull(dialog());
        assertEquals("免广告解锁全站短剧", text(in(3, R.id.tv_points)));
        tap(in(3, R.id.ll_vip));
        assertEquals(VipActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoUnlockBoxBuysTheNextLockedEpisodeSilently() {
        signIn(WITH_POINTS);
        open(8, 3, false);
        until(() -> dialog() instanceof UsePointsDialog);
        Dialog dialog = dialog();
        // Ticking cb_buy before buying turns on automatic unlocking. The first purchase leaves
        // 100, the next page opens with no dialog, and the episode after it is bought while
        // fetched ahead, leaving 50.
        tap(dialog.findViewById(R.id.cb_buy));
        tap(dialog.findViewById(R.id.ll_buy));
        until(() -> playing(3) && serverPoints() == 100);
        assertEquals(100, cachedPoints());
        swipe(true);
        until(() -> firstPage() == 4 && playing(4));
        assertNull(dialog());
        // the episode after it is bought as it is fetched ahead
        until(() -> serverPoints() == 50);
        assertEquals(50, cachedPoints());
    }

    @Test
    public void adLockedEpisodeUnlocksAfterTheRewardedVideo() {
        LoginPhoneData me = signIn("13900000002");
        open(8, 2, false);
        // Initialised with the player so the rewarded video has an activity to run in.
        ADDuotSdk.getInstance().init(player);
        until(() -> in(2, R.id.ll_advert) != null && in(2, R.id.ll_advert).getVisibility() == View.VISIBLE);
        tap(in(2, R.id.ll_advert));
        // the ad network's server tells the app's server about the reward
        call("server/ad/reward/notify?userId=" + me.getData().getUserInfo().getUserId() + "&episodeId=8003", null);
        // Sixteen looper seconds let the rewarded video finish. The episode must then play with
        // its lock panel hidden.
        run(16_000);
        until(() -> playing(2));
        assertEquals(View.GONE, in(2, R.id.ll_look).getVisibility());
    }

    @Test
    public void favouriteTogglesAndBroadcastsAndShareCopiesTheLink() {
        signIn(WITH_POINTS);
        List<Integer> heard = new ArrayList<>();
        // Each favourite change is heard as its on value: 1 from the first watch, then 0 from the
        // tap that removes it.
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", (data, on) -> heard.add(on));
        open(9, 0, false);
        // the first watch puts the drama on the watch list
        until(() -> playing(0) && heard.size() == 1);
        tap(in(0, R.id.ll_collect));
        until(() -> heard.size() == 2);
        assertEquals(Arrays.asList(1, 0), heard);
        ImageView heart = in(0, R.id.iv_collect);
        // Both the heart drawable and an empty server favourite list confirm the removal.
        assertEquals(R.mipmap.icon_player_collect, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, call("server/playlet/favorite/list?page=1&limit=30", null).getAsJsonObject("data").getAsJsonArray("list").size());

        tap(in(0, R.id.ll_share));
        // Copy in the share dialog must put the server's share URL plus &playletId=9 on the
        // clipboard.
        tap(dialog().findViewById(R.id.ll_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        until(clipboard::hasPrimaryClip);
        String link = call("server/invite/info", null).getAsJsonObject("data").get("playletShareUrl").getAsString();
        assertEquals(link + "&playletId=9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }
}
