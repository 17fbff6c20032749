/*
 * Robolectric tests drive the search screen as a user would, at a fixed 360x740 dp screen size.
 * Each test signs in, then calls open(), which builds a fresh SearchActivity and points the search
 * and rows fields at it. The tests then type into the search box, tap, and pull the list, and
 * check the rows, badges and toasts. They also check the search history string that GlobalConfig
 * keeps under key 10001, which carries a saved term from one open() to the next.
 */
package com.renvalor.jyyl.ui_commen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.player.PlayerActivity;
import com.velnono.lib.base.config.GlobalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed screen size keeps the list's layout the same on every run, and so also which rows get
 * view holders that row() can reach.
 */
@Config(qualifiers = "w360dp-h740dp")
public class SearchTest extends AppTest {
    /**
     * Reassigned by every open(). After a later open(), all helpers act on the newest screen only.
     */
    private SearchActivity search;
    private RecyclerView rows;

    /** Opens the search screen and waits for the hot list. */
    private void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        rows = search.findViewById(R.id.rv_data);
        // Both checks are needed. The adapter can already report ten items before layout, but
        // row() needs laid-out children to find view holders.
        waitUntil(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
    }

    private View row(int position) {
        // Throws a NullPointerException when the position has no view holder, so callers must wait
        // for layout first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private void searchFor(String text) {
        // The text is set directly on the field, with no key events, and the search button is then
        // tapped to submit it.
        search.<EditText>findViewById(R.id.et_search).setText(text);
        tap(search.findViewById(R.id.tv_search));
    }

    private void pull(boolean more) {
        // more chooses between loading the next page and refreshing from the top. The refresh
        // layout is looked up on the current screen.
        pull(search.findViewById(R.id.srl_refresh), more);
    }

    @Test
    public void hotSearchesAreTheMostFollowedRankedTopThreeByImageThenByNumber() {
        signIn("13800000001");
        open();
        // A pull-down refresh must leave the same ten-row ranking in place.
        pull(false);
        // Position 3 is the first row below the top three, so it must be laid out before its badge
        // can be read.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(3) != null);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("总裁的契约新娘", text(row(0), R.id.tv_name));
        assertEquals("更新中", text(row(0), R.id.tv_type));
        assertEquals("31.0万人在追", text(row(0), R.id.tv_people_num));
        // The top three ranks show an image badge and hide the number text. From position 3 on
        // this is reversed, and the text shows the 1-based rank, so position 3 reads 4.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_num).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_num).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.iv_num).getVisibility());
        assertEquals("4", text(row(3), R.id.tv_num));
        // This user has no saved searches yet, so the history block stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
    }

    @Test
    public void aSearchNeedsTwoCharactersPagesSavesTheTermWhoseChipSearchesAgainAndTheBinClears() {
        signIn("13800000001");
        open();
        // A one-character term is refused with a toast, and the hot list keeps its ten rows.
        searchFor("夜");
        assertEquals("搜索内容过短，至少两个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows.getAdapter().getItemCount());

        searchFor("夜雨");
        // The wait needs both one adapter item and one laid-out child, because the old ten rows
        // can linger until the next layout pass.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1 && text(row(0), R.id.tv_name).equals("长安夜雨"));
        // Result rows drop the rank badge, and the hot-list icon above the list is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_num).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.iv_hot).getVisibility());
        // The accepted term is written into the history string in the format shown.
        assertEquals("夜雨;~;,", GlobalConfig.getInstance().getSearch(app, 10001));
        // Asking for another page and then refreshing both leave exactly the single result.
        pull(true);
        pull(false);
        waitUntil(() -> rows.getChildCount() == 1 && text(row(0), R.id.tv_name).equals("长安夜雨"));
        tap(row(0));
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Tapping the result starts PlayerActivity with the drama's id, 2.
        assertEquals(2, player.getIntExtra("playletId", 0));

        // The new screen builds its history chips from the saved string, and the first chip is
        // given view id 1.
        open();
        TextView chip = search.findViewById(1);
        assertEquals("夜雨", chip.getText().toString());
        chip.performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1 && text(row(0), R.id.tv_name).equals("长安夜雨"));

        open();
        // The bin hides the whole history block and empties the saved string.
        tap(search.findViewById(R.id.iv_del));
        assertEquals(View.GONE, search.findViewById(R.id.constrain_layout).getVisibility());
        assertEquals("", GlobalConfig.getInstance().getSearch(app, 10001));
    }

    @Test
    public void aSearchWithNoResultsShowsTheEmptyView() {
        signIn("13800000001");
        open();
        // The term matches nothing, so the list is emptied and the no-data view is shown in its
        // place.
        searchFor("无此短剧");
        View empty = search.findViewById(R.id.v_nodata);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(empty, R.id.tv_title));
        assertEquals(0, rows.getChildCount());
    }
}
