/*
 * Robolectric tests drive the main screen's home tab: the recommended feed with one drama per
 * page, the watch list, the daily popup banner, the update dialog, and sharing to WeChat. The
 * @Before interceptor installed into OkHttpUtils records each request's path and query in asked.
 * It fails every call while offline is set, and can hold the first request equal to slowOnce until
 * the slow latch is released, which lets a test swipe while a load is still in flight. open()
 * builds MainActivity and keeps its controller for lifecycle steps. until() advances the clock
 * while giving feed and player pages their surfaces, and playing() is the shared test for a
 * running clip.
 */
package com.renvalor.jyyl.ui_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonParser;
import com.litao.slider.NiftySlider;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.WeChatApp;
import com.renvalor.jyyl.dialog.AdDialog;
import com.renvalor.jyyl.dialog.ShareDialog;
import com.renvalor.jyyl.dialog.UpDataDialog;
import com.renvalor.jyyl.login.LaunchActivity;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.ui_home.mywatch.MyWatchFragment;
import com.renvalor.jyyl.ui_home.recommend.RecommendFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.NotifyCenter;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class HomeTest extends AppTest {
    private static final String USER = "13800000001";
    /**
     * Holds requests in the order they were seen. It is copy-on-write because OkHttp's threads add
     * to it while the test thread reads and clears it.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Kept so that visitElsewhere and the lifecycle tests can pause, stop, restart or destroy the
     * very activity a test opened.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Set only while a player screen is open, so that until() also gives that screen's pages their
     * surfaces. It is null otherwise.
     */
    private RecyclerView playerPages;
    private boolean coversLoad;
    /**
     * Written by the test thread and read on OkHttp's threads, hence volatile.
     */
    private volatile boolean offline;
    private final CountDownLatch slow = new CountDownLatch(1);
    /**
     * While null, no request can match, so nothing is held.
     */
    private volatile String slowOnce;

    /** The app's client: it notes each path and query asked for, fails while offline, and holds the first answer to slowOnce until slow is let go. */
    @Before
    public void recordRequests() {
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {
            if (offline) {
                throw new IOException("no network");
            }
            // The key is the path without its leading slash, a question mark, and the raw query. A
            // path with no query yields the text "null", as in server/user/banner/1?null checked
            // by the banner test.
            String request = chain.request().url().encodedPath().substring(1) + "?" + chain.request().url().query();
            asked.add(request);
            // Only the first matching request waits: the count is 1 right after it was added. Any
            // later fetch of the same request passes straight through and is counted separately.
            if (request.equals(slowOnce) && Collections.frequency(asked, request) == 1) {
                try {
                    // Waits at most ten seconds, then lets the request go on anyway.
                    slow.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build());
    }

    /** Other tests get Glide as it was. */
    @After
    public void forgetCovers() {
        // Released first, so that a request still held at the latch cannot keep an OkHttp thread
        // blocked into the next test.
        slow.countDown();
        // Glide is torn down only when coversLoad changed its registry, because tearDown discards
        // the shared Glide instance.
        if (coversLoad) {
            Glide.tearDown();
        }
    }

    private void open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    /** Opens the main screen with today's banner already seen. */
    private void openFeed() {
        // Waiting for page 0 to play also means the feed has loaded and laid out its first row
        // before the test goes on.
        GlobalConfig.getInstance().setShowAdTime(app);
        open();
        until(() -> playing(0));
    }

    private HomeFragment home() {
        // Searches the activity's top-level fragments. It returns null if no HomeFragment has been
        // added yet.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                return (HomeFragment) tab;
            }
        }
        return null;
    }

    private <T extends View> T inPage(Class<? extends Fragment> type, int id) {
        // Takes the first child fragment of the given type. requireView throws if that fragment
        // has no view yet.
        for (Fragment page : home().getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.requireView().findViewById(id);
            }
        }
        return null;
    }

    private RecyclerView feed() {
        return inPage(RecommendFragment.class, R.id.rv_data);
    }

    private RecyclerView watchList() {
        return inPage(MyWatchFragment.class, R.id.rv_data);
    }

    /** Runs the clock until the condition holds; each laid-out page of the feed or the player gets its surface as the display gives it. */
    private void until(BooleanSupplier condition) {
        // Surfaces are handed out on every tick, because swipes, refreshes and reloads lay out new
        // rows that also need one before they can play.
        waitTicking(() -> {
            giveSurfaces(feed());
            giveSurfaces(playerPages);
            return condition.getAsBoolean();
        });
    }

    private <T extends View> T row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Returns null for a row that is not laid out, so conditions polled in until() can run
        // safely before layout.
        return row == null ? null : row.itemView.findViewById(id);
    }

    private float at(int position) {
        // Unboxing throws if the row is not laid out, so callers only use it once page 0 is known
        // to exist.
        return this.<NiftySlider>row(feed(), position, R.id.nifty_slider).getValue();
    }

    private boolean playing(int position) {
        NiftySlider slider = row(feed(), position, R.id.nifty_slider);
        // All three parts must hold: the slider's maximum of 60000 shows the clip's length is
        // known, a value above 0 shows it has advanced, and the hidden play icon shows it is not
        // paused.
        return slider != null && slider.getValueTo() == 60000 && slider.getValue() > 0
                && row(feed(), position, R.id.iv_play).getVisibility() == View.GONE;
    }

    private int page() {
        // Each row is as tall as the list, so mid-swipe no row is completely visible and this
        // returns -1. Therefore page() == n means the snap to page n has finished.
        return ((LinearLayoutManager) feed().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static int icon(View view) {
        // Robolectric records the resource a drawable was created from, so icons are compared by
        // their mipmap id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** A finger's swipe to the next drama, from mid-page (the slider near the bottom takes drags). */
    private void swipeUp() {
        drag(feed(), 0.6f, 0.05f);
    }

    private String feedPage(int page) {
        // Built to match the feed's own request text exactly, so that it can be looked up in
        // asked.
        return "server/playlet/search?categoryId=-2&page=" + page + "&limit=30";
    }

    private void favourite(int... playletIds) throws Exception {
        for (int id : playletIds) {
            // Follows each drama directly through the API, with no UI involved.
            api("server/playlet/favorite", "{\"playletId\":" + id + ",\"episodeId\":0}");
        }
    }

    private int favourites() throws Exception {
        // Counts only the first page of up to 30 entries.
        return JsonParser.parseString(api("server/playlet/favorite/list?page=1&limit=30", null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list").size();
    }

    @Test
    public void feedShowsRecommendedDramasOnePerPageOnTheLastWatchedEpisodePagesOnAndRefreshesFromPageOne() throws Exception {
        signIn(USER);
        // Makes episode 1003 of drama 1 the last one watched, so the feed opens that drama on its
        // third episode.
        api("server/playlet/history/add", "{\"playletId\":1,\"episodeId\":1003,\"playTime\":0}");
        openFeed();
        RecyclerView feed = feed();
        // Each row fills the whole height of the list: one drama per page.
        assertEquals(feed.getHeight(), feed.getChildAt(0).getHeight());
        assertEquals("星河归来", text(row(feed, 0, R.id.tv_name)));
        assertEquals("第3集", text(row(feed, 0, R.id.tv_episode)));
        assertEquals("共24集", text(row(feed, 0, R.id.tv_title)));
        // The first feed page holds eight dramas.
        assertEquals(8, feed.getAdapter().getItemCount());
        for (int i = 1; i <= 6; i++) {
            int next = i;
            swipeUp();
            // the next page's request reaches the server on OkHttp's thread, a moment after the swipe
            until(() -> page() == next && playing(next) && (next < 6 || asked.contains(feedPage(2))));
            // Page 2 is requested only on reaching page 6, and no earlier swipe may have asked for
            // it.
            assertEquals(next == 6, asked.contains(feedPage(2)));
        }

        // once the next page has come, the settings screen's change asks every list to load again:
        // the feed starts again at page 1
        settle();
        // The page-2 load is let finish before asked is cleared, so its request cannot be recorded
        // after the clear.
        asked.clear();
        NotifyCenter.instance.notify("NTF_REFRESH", 0, 0);
        // The reload snaps the feed back to page 0, asks for page 1 again, and leaves eight rows.
        until(() -> page() == 0 && playing(0));
        assertTrue(asked.contains(feedPage(1)));
        assertEquals(8, feed.getAdapter().getItemCount());

        swipeUp();
        until(() -> page() == 1 && playing(1));
        asked.clear();
        // A pull-down refresh from page 1 behaves the same way as the reload notification.
        pull(inPage(RecommendFragment.class, R.id.refresh_layout), false);
        until(() -> page() == 0 && playing(0));
        assertTrue(asked.contains(feedPage(1)));
        assertEquals(8, feed.getAdapter().getItemCount());
    }

    @Test
    public void aSwipeWhileTheNextDramaIsStillLoadingFetchesEachDramaOnce() {
        signIn(USER);
        // The episode request for drama 2, the next page, is held, so that the swipe lands before
        // its answer.
        slowOnce = "server/playlet/recommend/episode?playletId=2";
        String third = "server/playlet/recommend/episode?playletId=3";
        openFeed();
        // Waits until the prefetch of drama 2 is stuck in the interceptor.
        until(() -> asked.contains(slowOnce));
        swipeUp();
        until(() -> page() == 1);
        // Released only after the page has snapped, so any load started by the swipe itself would
        // show up as a second request.
        slow.countDown();
        until(() -> playing(1) && asked.contains(third));
        // settle gives any late duplicate time to arrive before the counts are checked.
        settle();
        assertEquals(1, Collections.frequency(asked, slowOnce));
        assertEquals(1, Collections.frequency(asked, third));
    }

    @Test
    public void theNetworkLostAfterTheLauncherClosedShowsTheNoNetworkViewAndRefreshLoadsTheFeed() {
        signIn(USER);
        GlobalConfig.getInstance().setShowAdTime(app);
        // With today's banner marked as seen, the launcher forwards to MainActivity. Its intent is
        // checked and then used to build the main screen.
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the main screen is built, so that its very first loads already fail.
        offline = true;
        try {
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Only callbacks that stay registered after the launcher is destroyed receive the loss
            // and return of the network below.
            launcher.destroy();
            // the system tells the callbacks registered now
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onLost(null);
            }
            // A refresh while offline leaves the feed showing its no-network view.
            pull(inPage(RecommendFragment.class, R.id.refresh_layout), false);
            assertEquals(View.VISIBLE, inPage(RecommendFragment.class, R.id.ll_nonet).getVisibility());
            offline = false;
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onAvailable(null);
            }
        } finally {
            // Reset in finally, so that a failed assertion still leaves the shared NetworkUtil
            // instance marked as available for later tests.
            offline = false;
            NetworkUtil.getInstance().onAvailable(null);
        }
        // The no-network view's own refresh button reloads the feed, starts the first clip, and
        // hides the view.
        tap(inPage(RecommendFragment.class, R.id.tv_refresh));
        until(() -> playing(0));
        assertEquals(View.GONE, inPage(RecommendFragment.class, R.id.ll_nonet).getVisibility());
    }

    /** Glide would fetch covers from the CDN, absent here: every image it is asked for decodes to a small picture. */
    private void coversLoad() {
        coversLoad = true;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 8x8 PNG is encoded once. Each fetch gets a new stream over the same bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // prepend places this factory ahead of Glide's own String loaders. Together with handles()
        // returning true, it takes every string model.
        Glide.get(app).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
                        // Keying on the model string keeps each image's cache entry separate.
                        return new LoadData<>(new ObjectKey(model), new DataFetcher<InputStream>() {
                            @Override
                            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                                callback.onDataReady(new ByteArrayInputStream(png.toByteArray()));
                            }

                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public Class<InputStream> getDataClass() {
                                return InputStream.class;
                            }

                            @Override
                            public DataSource getDataSource() {
                                // REMOTE tells Glide to treat the bytes as if fetched from the
                                // network, as real covers would be.
                                return DataSource.REMOTE;
                            }
                        });
                    }

                    @Override
                    public boolean handles(String model) {
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real PNG thumbnails: WeChat refuses ones over 64 KB
    public void favouriteAndShareFromTheFeed() throws Exception {
        signIn(USER);
        List<Integer> heard = new ArrayList<>();
        // Collects the second argument of each favourite-change notification: the first watch and
        // the unfollow below yield 1, then 0.
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", (data, on) -> heard.add(on));
        openFeed();
        // the first watch puts the drama on the watch list, and its heart says so
        until(() -> icon(row(feed(), 0, R.id.iv_collect)) == R.mipmap.icon_player_collect_on);
        // The server now lists exactly the one drama the first watch added.
        assertEquals(1, favourites());
        tap(row(feed(), 0, R.id.ll_collect));
        until(() -> heard.size() == 2);
        assertEquals(Arrays.asList(1, 0), heard);
        assertEquals(R.mipmap.icon_player_collect, icon(row(feed(), 0, R.id.iv_collect)));
        assertEquals(0, favourites());

        // the player follows the next drama: only that drama's heart changes
        favourite(2);
        // The notification names drama 2 only, so row 0, which is drama 1, must keep the plain
        // heart.
        NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", Collections.singletonList(2), 1);
        until(() -> heard.size() == 3);
        assertEquals(R.mipmap.icon_player_collect, icon(row(feed(), 0, R.id.iv_collect)));
        swipeUp();
        until(() -> page() == 1 && playing(1));
        assertEquals(R.mipmap.icon_player_collect_on, icon(row(feed(), 1, R.id.iv_collect)));

        // WeChat is made available to the share dialog, and coversLoad gives its thumbnail a real
        // image to encode.
        WeChatApp.install(app);
        coversLoad();
        tap(row(feed(), 1, R.id.ll_share));
        Dialog share = dialog();
        assertTrue(share instanceof ShareDialog);
        tap(share.findViewById(R.id.ll_wx));
        // The expected link is the invite info's share URL, with the drama's id appended.
        String link = JsonParser.parseString(api("server/invite/info", null)).getAsJsonObject().getAsJsonObject("data").get("playletShareUrl").getAsString();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The share goes out as a started activity whose extras rebuild the WeChat request.
        SendMessageToWX.Req chat = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("我正在看《长安夜雨》，你也快来看吧", chat.message.title);
        assertEquals(link + "&playletId=2", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        tap(share.findViewById(R.id.ll_friends));
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The second button sends to the timeline scene instead of a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras()).scene);
    }

    @Test
    public void theEpisodeBarOpensThePlayerAtThatEpisodeAndNextAtTheNext() throws Exception {
        signIn(USER);
        api("server/playlet/history/add", "{\"playletId\":1,\"episodeId\":1003,\"playTime\":0}");
        openFeed();
        tap(row(feed(), 0, R.id.ll_episodes_content));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("playletId", 0));
        // The position is 0-based: episode 1003 is the third episode of drama 1, so it opens at 2,
        // and the next button opens at 3.
        assertEquals(2, player.getIntExtra("mSelectedPosition", -1));
        // A launch from the feed sets both flags.
        assertTrue(player.getBooleanExtra("isFromHome", false) && player.getBooleanExtra("showBar", false));
        tap(row(feed(), 0, R.id.tv_next));
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("mSelectedPosition", -1));
    }

    @Test
    public void thePopupBannerShowsOnceADayAndItsTapOpensTheLink() {
        signIn(USER);
        open();
        // No banner time is set here, so the popup shows on the first open of the day.
        until(() -> dialog() instanceof AdDialog);
        Dialog banner = dialog();
        tap(banner.findViewById(R.id.iv_ad));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://api.app.example/activity/1", link.getDataString());
        tap(banner.findViewById(R.id.tv_close));
        until(() -> playing(0));

        // A second open on the same day neither shows nor requests the banner, so its path was
        // asked for once in total.
        open();
        until(() -> playing(0));
        assertNull(dialog());
        assertEquals(1, Collections.frequency(asked, "server/user/banner/1?null"));
    }

    @Test
    public void aNewerVersionDownloadsWithProgressAndInstallsAndAForcedOneCantBeCancelled() throws Exception {
        signIn(USER);
        // The true flag makes 1.0.1 forced: cancelling only shows a toast and leaves the dialog
        // open.
        backend.setVersion("1.0.1", true);
        GlobalConfig.getInstance().setShowAdTime(app);
        open();
        until(() -> dialog() instanceof UpDataDialog);
        Dialog update = dialog();
        assertEquals("V1.0.1", text(update.findViewById(R.id.tv_version)));
        tap(update.findViewById(R.id.tv_cancel));
        assertEquals("此版本强制更新，不能取消", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());

        tap(update.findViewById(R.id.tv_update));
        ProgressBar progress = update.findViewById(R.id.progressBarHorizontal);
        // The progress bar appears as soon as the download starts.
        assertEquals(View.VISIBLE, progress.getVisibility());
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI through the app's provider, under the name
        // apk_1.0.1.apk.
        assertEquals("content://com.renvalor.jyyl.provider.provider/apk/apk_1.0.1.apk", install.getDataString());
        assertEquals("下载完成", text(update.findViewById(R.id.tv_update_time)));
        assertEquals(100, progress.getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "release/apk/apk_1.0.1.apk");
        assertTrue(asked.contains("download/app.apk?pkg=0"));
        assertTrue(apk.length() > 0);

        // the complete package of 1.0.1 is not fetched again: the next prompt installs it at once
        PackageInfo downloaded = new PackageInfo();
        // Registers the downloaded file with Robolectric's package manager, so that reading its
        // archive info yields version 1.0.1.
        downloaded.versionName = "1.0.1";
        downloaded.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), downloaded);
        open();
        // dialog() != update waits for the new screen's dialog, not the one left on the first
        // screen.
        until(() -> dialog() instanceof UpDataDialog && dialog() != update);
        Dialog again = dialog();
        tap(again.findViewById(R.id.tv_update));
        assertEquals("安装包已经下载完成，直接安装", ShadowToast.getTextOfLatestToast());
        assertEquals(install.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        // The download path is still asked for only once in total.
        assertEquals(1, Collections.frequency(asked, "download/app.apk?pkg=0"));

        // A non-forced 1.0.2 can be cancelled: the dialog closes and the feed starts playing.
        backend.setVersion("1.0.2", false);
        open();
        until(() -> dialog() instanceof UpDataDialog && dialog() != again);
        tap(dialog().findViewById(R.id.tv_cancel));
        assertNull(dialog());
        until(() -> playing(0));
    }

    @Test
    public void aNewerVersionWithoutADownloadAddressSaysSoAndDownloadsNothing() {
        signIn(USER);
        backend.setVersion("1.0.1", false);
        backend.setDownloadUrl(null);
        GlobalConfig.getInstance().setShowAdTime(app);
        open();
        until(() -> dialog() instanceof UpDataDialog);
        // Cleared after the prompt appears, so that only requests caused by the tap are counted,
        // and there must be none.
        asked.clear();
        tap(dialog().findViewById(R.id.tv_update));
        assertEquals("暂无下载地址", ShadowToast.getTextOfLatestToast());
        // The update button stays visible, and no download or install is started.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.tv_update).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(asked.isEmpty());
    }

    private void watchTab() {
        // The first button of the home tab's title group switches to the watch list.
        tap(this.<RadioGroup>find(R.id.rg_title).getChildAt(0));
    }

    private <T extends View> T find(int id) {
        return home().requireView().findViewById(id);
    }

    @Test
    public void theWatchListPagesOpensThePlayerAndWhenEmptyLeadsToTheTheater() throws Exception {
        // A phone number used by no other test, so that this user's watch list holds only what the
        // test adds.
        signIn("13800000077");
        // drama 1, first in the feed, was watched and dropped before: playing it adds nothing to the list
        api("server/playlet/history/add", "{\"playletId\":1,\"episodeId\":1001,\"playTime\":0}");
        favourite(1);
        GlobalConfig.getInstance().setShowAdTime(app);
        open();
        watchTab();
        // Drama 1 is not listed, so the empty view shows, and its button leads to the theater tab.
        until(() -> inPage(MyWatchFragment.class, R.id.ll_nodata).getVisibility() == View.VISIBLE);
        tap(inPage(MyWatchFragment.class, R.id.tv_go_thearter));
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        assertEquals(R.id.rb_theater, tabs.getCheckedRadioButtonId());
        // Switching to the theater tab hides the home fragment rather than removing it.
        assertTrue(home().isHidden());

        favourite(3, 5);
        api("server/playlet/history/add", "{\"playletId\":5,\"episodeId\":5004,\"playTime\":0}");
        // showing the home tab again reloads the list
        tap(main.findViewById(R.id.rb_home));
        // Dramas 3 and 5 are now followed. Row 0 is drama 5, opened below at episode 5004.
        until(() -> watchList().getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, inPage(MyWatchFragment.class, R.id.ll_nodata).getVisibility());
        // Both favourites fit in the first page of 30, so the no-more footer is shown.
        assertEquals(View.VISIBLE, inPage(MyWatchFragment.class, R.id.ll_no_more).getVisibility());
        until(() -> row(watchList(), 0, R.id.tv_name) != null);
        assertEquals("暗夜侦探", text(row(watchList(), 0, R.id.tv_name)));
        assertEquals("观看至第4集", text(row(watchList(), 0, R.id.tv_num)));
        assertEquals("已完结", text(row(watchList(), 0, R.id.tv_type)));

        asked.clear();
        // Loading more still asks for page 2, which adds nothing.
        pull(inPage(MyWatchFragment.class, R.id.refresh_layout), true);
        assertTrue(asked.contains("server/playlet/favorite/list?page=2&limit=30"));
        assertEquals(2, watchList().getAdapter().getItemCount());

        tap(row(watchList(), 0, R.id.ll_data));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(5, player.getIntExtra("playletId", 0));
        // Episode 5004 is the fourth episode, which is 0-based position 3, just as 1003 gave 2 in
        // the feed.
        assertEquals(3, player.getIntExtra("mSelectedPosition", -1));

        // back from the player, where drama 7 was followed, the list shows it as well
        favourite(7);
        // Only a restart and resume are needed here, with no tab tap, for the list to reload with
        // the third drama.
        visitElsewhere();
        until(() -> watchList().getAdapter().getItemCount() == 3);
    }

    @Test
    public void editModeSelectsSelectsAllAndDeletesFromTheWatchList() throws Exception {
        // A separate phone number, so that the three favourites are the whole list.
        signIn("13800000078");
        favourite(1, 2, 3);
        List<Object> deleted = new ArrayList<>();
        // Collects the data argument of each change notification, which is the list of dropped
        // ids.
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", (data, on) -> deleted.add(data));
        GlobalConfig.getInstance().setShowAdTime(app);
        open();
        watchTab();
        until(() -> watchList().getAdapter().getItemCount() == 3 && row(watchList(), 2, R.id.iv_select) != null);
        // Edit mode swaps the bottom tabs for the edit bar and shows the checkboxes. Delete stays
        // disabled until a row is chosen.
        tap(find(R.id.ll_edit));
        assertEquals("退出", text(find(R.id.tv_edit)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_edit_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rg_main).getVisibility());
        assertEquals(View.VISIBLE, row(watchList(), 2, R.id.iv_select).getVisibility());
        View del = main.findViewById(R.id.tv_del);
        assertFalse(del.isEnabled());

        // In edit mode, tapping a row selects it instead of opening the player.
        tap(row(watchList(), 0, R.id.ll_data));
        assertEquals(R.mipmap.icon_home_check_on, icon(row(watchList(), 0, R.id.iv_select)));
        assertTrue(del.isEnabled());
        tap(del);
        until(() -> watchList().getAdapter().getItemCount() == 2);
        assertEquals(2, favourites());
        // Row 0 was drama 3, so the single notification lists just 3.
        assertEquals(Collections.singletonList(Collections.singletonList(3)), deleted);

        // Select all checks both remaining rows, and deleting them empties both the list and the
        // server's favourites.
        tap(main.findViewById(R.id.tv_select_all));
        until(() -> icon(row(watchList(), 1, R.id.iv_select)) == R.mipmap.icon_home_check_on);
        assertEquals(R.mipmap.icon_home_check_on, icon(row(watchList(), 0, R.id.iv_select)));
        tap(del);
        until(() -> inPage(MyWatchFragment.class, R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, favourites());
        tap(find(R.id.ll_edit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_main).getVisibility());

        // Moving to another tab and back reloads the list, which now shows drama 4, followed
        // through the API.
        favourite(4);
        tap(main.findViewById(R.id.rb_msg));
        tap(main.findViewById(R.id.rb_home));
        until(() -> row(watchList(), 0, R.id.tv_name) != null);
        assertEquals("锦绣良缘", text(row(watchList(), 0, R.id.tv_name)));
    }

    @Test
    public void leavingTheHomeTabPausesTheFeed() throws Exception {
        signIn(USER);
        openFeed();
        tap(main.findViewById(R.id.rb_msg));
        // The slider must not move during 2000 of clock time on another tab.
        float paused = at(0);
        pass(2000);
        assertEquals(paused, at(0), 0);
        tap(main.findViewById(R.id.rb_home));
        // Back on the home tab, the clip resumes and moves more than 1000 past the paused value.
        until(() -> at(0) > paused + 1000);
    }

    /** The user leaves the main screen for another app or screen and comes back. */
    private void visitElsewhere() {
        screen.pause().stop().restart().resume();
    }

    @Test
    public void theFeedPlaysOnlyWhereItsHostLetsIt() throws Exception {
        signIn(USER);
        open();
        // Waits until the banner is showing and the first clip's row is laid out under it.
        until(() -> dialog() instanceof AdDialog && row(feed(), 0, R.id.nifty_slider) != null);
        // The banner's link leaves for a browser. After coming back with the banner still open,
        // the clip has not started, and its slider stays at 0.
        tap(dialog().findViewById(R.id.iv_ad));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        visitElsewhere();
        pass(3000);
        assertEquals(0, at(0), 0);
        // Closing the banner is what lets the first clip play.
        tap(dialog().findViewById(R.id.tv_close));
        until(() -> playing(0));

        // behind another tab the feed stays paused, through a visit to another screen and a reload
        tap(main.findViewById(R.id.rb_mine));
        visitElsewhere();
        NotifyCenter.instance.notify("NTF_REFRESH", 0, 0);
        // 65000 outlasts the clip's 60000 length, yet no activity may be started in that time.
        pass(65000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backFromThePlayerOnTheFeedsOwnEpisodeTheRowShowsTheVideoPlaying() {
        signIn(USER);
        openFeed();
        tap(row(feed(), 0, R.id.ll_episodes_content));
        // Main is stopped, as happens when the player covers it.
        screen.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Set so that until() also gives the player screen's pages their surfaces.
        playerPages = player.get().findViewById(R.id.rv_data);
        until(() -> {
            NiftySlider slider = row(playerPages, 0, R.id.nifty_slider);
            return slider != null && slider.getValue() > 1000;
        });
        // The player is finished and taken all the way down to destroy, and playerPages is
        // cleared, before main restarts.
        player.get().finish();
        player.pause().stop().destroy();
        playerPages = null;
        screen.restart().resume();
        // The row resumes past 1000 with its cover hidden, showing video rather than the poster.
        until(() -> playing(0) && at(0) > 1000);
        assertEquals(View.GONE, row(feed(), 0, R.id.iv_cover).getVisibility());
    }

    @Test
    public void closingTheMainScreenEndsTheFeedsPlayback() throws Exception {
        signIn(USER);
        open();
        // the clip is loaded under the banner, whose own timer closes it after the screen has gone
        until(() -> dialog() instanceof AdDialog && row(feed(), 0, R.id.nifty_slider) != null);
        // Destroyed while the banner is still open over the loaded clip.
        screen.pause().stop().destroy();
        // 70000 outlasts the 60000 clip, and no activity may start once the screen is gone.
        pass(70000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
