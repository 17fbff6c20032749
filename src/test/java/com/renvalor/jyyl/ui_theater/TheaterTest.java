/*
 * Robolectric tests for the theater tab of MainActivity: category tabs, the ViewPager of category
 * pages, and the home page's featured card, grid and list, plus following dramas. showTheater
 * opens the tab and records controller, main, pages and tabs for later steps; openTheater also
 * waits for the five tabs. Tests change network behaviour by re-initialising OkHttpUtils with the
 * backend client plus an interceptor. hold blocks matching requests on the answer latch and counts
 * them in held, so a test can close the screen before releasing a late answer. Other interceptors
 * shrink the page size, fail one request or replace a response body.
 */
package com.renvalor.jyyl.ui_theater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.ViewPagerAdapter;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.ui_commen.SearchActivity;
import com.renvalor.jyyl.ui_theater.item.TheaterHomeFragment;
import com.renvalor.jyyl.ui_theater.item.TheaterItemFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velnono.lib.base.config.GlobalConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class TheaterTest extends AppTest {
    /**
     * Counted down once to release held requests; a latch at zero lets every later await return at
     * once, so requests held after release pass straight through.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    /**
     * How many requests hold has stopped so far.
     */
    private final AtomicInteger held = new AtomicInteger();
    /**
     * Kept so a test can take the activity through pause, stop and destroy while answers are still
     * pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pages;
    private RadioGroup tabs;

    /** Signs in, opens the main screen on the theater tab and waits for its category tabs. */
    private void openTheater() {
        showTheater();
        // Five tabs is the seeded category count; a non-null page(0) means the home fragment has a
        // view.
        waitUntil(() -> tabs.getChildCount() == 5 && page(0) != null);
    }

    /** Signs in and opens the main screen on the theater tab. */
    private void showTheater() {
        signIn("13800000001");
        // the home tab's daily banner is seen: closing by itself, it would restart the feed behind the theater
        GlobalConfig.getInstance().setShowAdTime(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tap(main.findViewById(R.id.rb_msg));
        main.showTheater();
        pages = main.findViewById(R.id.vp_theater);
        // the home tab has an rg_title too: the theater's sits beside its pages
        tabs = ((View) pages.getParent()).findViewById(R.id.rg_title);
    }

    /** Requests whose URL holds this part wait for answer to be counted down, as on a slow network. */
    private void hold(String part) {
        // A matching request waits up to 20 seconds; if the latch is never released, await times
        // out and the request proceeds anyway.
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains(part)) {
                held.incrementAndGet();
                try {
                    answer.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Rethrown as InterruptedIOException, an IOException, which the interceptor
                    // chain may throw.
                    throw new InterruptedIOException();
                }
            }
            return chain.proceed(chain.request());
        }).build());
    }

    private Fragment fragment(int index) {
        // Reads the fragment from the pager's adapter by position, the same index the tab row
        // uses.
        return ((ViewPagerAdapter) pages.getAdapter()).getItem(index);
    }

    /** The view of a theater page; its first tv_name, tv_views ... are those of the featured card. */
    private View page(int index) {
        return fragment(index).getView();
    }

    private <T extends View> T page(int index, int id) {
        return page(index).findViewById(id);
    }

    /** The title of each row a list shows, or "" when it shows none. */
    private static String titles(RecyclerView list) {
        // For three rows with the middle one unbound this gives "A,?,C"; the question mark keeps a
        // comparison failing until every row is laid out.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            titles.append(i == 0 ? "" : ",").append(row == null ? "?" : text(row.itemView, R.id.tv_name));
        }
        return titles.toString();
    }

    @Test
    public void theTheaterHasATabPerCategoryHomeFirstAndTabsAndPagesStayInStep() {
        openTheater();
        assertTrue(main.<RadioButton>findViewById(R.id.rb_theater).isChecked());
        String[] names = {"全部", "都市", "古装", "悬疑", "甜宠"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
            Fragment page = fragment(i);
            assertEquals(i == 0 ? TheaterHomeFragment.class : TheaterItemFragment.class, page.getClass());
            // Each page's id argument is its position plus one, so the home page is category 1.
            assertEquals(i + 1, page.getArguments().getInt("id"));
        }
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());

        // Both directions are checked: a tab tap moves the pager, and a pager move checks the
        // matching tab.
        tap(tabs.getChildAt(3));
        assertEquals(3, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());

        tap(main.findViewById(R.id.ll_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomePageFeaturesOneGridsNineListsTheRestPagesFurtherAndRefreshes() throws Exception {
        // The seed's twelve dramas fill one page of 20: pages of four make them span pages. The
        // first request for page 2 fails, as offline.
        AtomicBoolean offline = new AtomicBoolean(true);
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {
            // getAndSet(false) makes only the first page-2 request fail; later ones go through.
            if (chain.request().url().toString().contains("categoryId=1&page=2") && offline.getAndSet(false)) {
                throw new IOException("offline");
            }
            // Every URL's limit=20 becomes limit=4, so the twelve dramas take pages 1 to 3.
            return chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().toString().replace("limit=20", "limit=4")).build());
        }).build());
        openTheater();
        RecyclerView grid = page(0, R.id.rv_favorite), list = page(0, R.id.rv_data);
        // Page 1's four dramas give the card one and the grid three. After pages 2 and 3 the grid
        // reaches nine and the last two go to the list: 1 + 9 + 2 = 12.
        waitUntil(() -> titles(grid).equals("长安夜雨,逆风追光,锦绣良缘"));
        assertEquals("星河归来", text(page(0), R.id.tv_name));
        assertEquals("12.5万人在追", text(page(0), R.id.tv_views));
        assertEquals("都市 逆袭", text(page(0), R.id.tv_tip));
        assertEquals("", titles(list));

        SmartRefreshLayout refresh = page(0, R.id.refresh_layout);
        pull(refresh, true);  // fails: the next one asks for page 2 again
        // The second pull loads page 2 and the third loads page 3.
        pull(refresh, true);
        pull(refresh, true);
        waitUntil(() -> titles(list).equals("甜心来袭,迷雾小镇"));
        assertEquals("长安夜雨,逆风追光,锦绣良缘,暗夜侦探,总裁的契约新娘,山海奇缘,隐秘的真相,青春不散场,宫墙柳", titles(grid));
        // A fourth pull finds no further drama, and the list is unchanged.
        pull(refresh, true);
        assertEquals("甜心来袭,迷雾小镇", titles(list));

        // Drama 1 is the featured one; following it through the API and then refreshing (false)
        // drops back to page 1 and shows the card as followed.
        api("server/playlet/favorite", "{\"playletId\": 1, \"episodeId\": 0}");
        pull(refresh, false);
        waitUntil(() -> titles(list).isEmpty() && titles(grid).equals("长安夜雨,逆风追光,锦绣良缘"));
        assertEquals("已追", text(page(0), R.id.tv_favorite));
    }

    @Test
    public void followingChangesTheLabelAndTheCountByOneAndUnfollowingRestoresBoth() {
        openTheater();
        View home = page(0);
        RecyclerView list = page(0, R.id.rv_data);
        waitUntil(() -> titles(list).equals("甜心来袭,迷雾小镇"));
        // Row 1 is 迷雾小镇; ll_episodes toggles following, and its count moves by one in each
        // direction.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("5000人在追", text(row, R.id.tv_views));
        tap(row.findViewById(R.id.ll_episodes));
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_favorite).equals("已追"));
        assertEquals("5001人在追", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_views));
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_episodes));
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_favorite).equals("追剧"));
        assertEquals("5000人在追", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_views));

        // the featured card: a search for 迷雾 features 迷雾小镇, whose count shows every step
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().toString().replace("categoryId=1&", "categoryId=1&search=迷雾&")).build())).build());
        // A refresh sends the rewritten query, so the card is refilled with the searched drama.
        pull(page(0, R.id.refresh_layout), false);
        waitUntil(() -> text(home, R.id.tv_name).equals("迷雾小镇"));
        assertEquals("追剧", text(home, R.id.tv_favorite));
        tap(home.findViewById(R.id.ll_episodes));
        waitUntil(() -> text(home, R.id.tv_favorite).equals("已追"));
        assertEquals("5001人在追", text(home, R.id.tv_views));
        tap(home.findViewById(R.id.ll_episodes));
        waitUntil(() -> text(home, R.id.tv_favorite).equals("追剧"));
        assertEquals("5000人在追", text(home, R.id.tv_views));
    }

    @Test
    public void theFeaturedCardWaitsForItsPageAndAPageArrivingAfterTheScreenClosedIsDropped() {
        // Holds only the home category's drama request, so the card has no drama behind it when
        // tapped.
        hold("categoryId=1&");
        openTheater();  // its first page still on the way
        tap(page(0, R.id.iv_recommend));
        tap(page(0, R.id.ll_player));
        tap(page(0, R.id.ll_episodes));
        // None of the three card taps may start an activity while the data is missing, and exactly
        // one request was held.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, held.get());

        // the page arrives after the main screen closed
        controller.pause().stop().destroy();
        // Releasing after destroy lets the late page reach a closed screen; settle runs its
        // callbacks, and the test passes if nothing throws.
        answer.countDown();
        settle();
    }

    @Test
    public void anEmptyCategoryListOrOneArrivingAfterTheScreenClosedCrashesNothing() {
        // the server's list has no category
        OkHttpUtils.initClient(backend.client().newBuilder().addInterceptor(chain -> {
            // Only the category request's body is replaced, with a success envelope whose data
            // array is empty.
            Response categories = chain.proceed(chain.request());
            return !chain.request().url().toString().contains("playlet/category") ? categories : categories.newBuilder()
                    .body(ResponseBody.create(categories.body().contentType(), "{\"code\":0,\"msg\":\"success\",\"data\":[]}")).build();
        }).build());
        showTheater();
        settle();
        // An empty category list builds no tabs.
        assertEquals(0, tabs.getChildCount());

        // the list arrives after the main screen closed
        hold("playlet/category");
        showTheater();
        // Waiting until the category request is held makes sure the screen is destroyed before its
        // answer, not after.
        waitUntil(() -> held.get() == 1);
        controller.pause().stop().destroy();
        answer.countDown();
        settle();
    }

    @Test
    public void aCategoryPageListsItsDramasFollowsThemAndOpensThePlayer() {
        openTheater();
        tap(tabs.getChildAt(1));
        RecyclerView list = page(1, R.id.rv_data);
        // Category 2 (都市) lists only its own dramas and hides the home page's featured card and
        // grid.
        waitUntil(() -> titles(list).equals("星河归来,逆风追光,总裁的契约新娘,隐秘的真相,青春不散场,甜心来袭"));
        assertEquals(View.GONE, page(1, R.id.ll_recommend).getVisibility());
        assertEquals(View.GONE, page(1, R.id.rv_favorite).getVisibility());

        // Row 1 is 逆风追光, which also sits at position 1 of the home grid, so the same drama can be
        // checked in both places.
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_episodes));
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_favorite).equals("已追"));
        assertEquals("4301人在追", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_views));
        RecyclerView homeGrid = page(0, R.id.rv_favorite);  // the home page heard the change
        waitUntil(() -> text(homeGrid.findViewHolderForAdapterPosition(1).itemView, R.id.tv_num).equals("4301人在追"));

        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_recommend));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // iv_recommend opens PlayerActivity with the row's drama id, 3 for 逆风追光.
        assertEquals(3, player.getIntExtra("playletId", 0));
    }
}
