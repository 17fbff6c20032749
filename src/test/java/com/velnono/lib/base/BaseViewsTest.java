/*
 * Runs Robolectric tests of the base screens. BaseActivity and BaseFragment inflate the layout
 * their subclass names and then call initView, initData and initListener in that order. An
 * activity that opts into full screen opens with FLAG_FULLSCREEN set. NoDataView and
 * LoginoutDialog show the texts set on them. The subclasses record each hook into a shared static
 * list, which the first test clears and then compares.
 */
package com.velnono.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnono.lib.base.view.BaseActivity;
import com.velnono.lib.base.view.BaseFragment;
import com.velnono.lib.base.widget.LoginoutDialog;
import com.velnono.lib.base.widget.NoDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The base screens inflate through the committed lib R numbers, which the resources pin. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {
    /**
     * Static because Robolectric and the fragment manager create the subclasses themselves. Other
     * tests also create ScreenActivity and append to it, so the ordering test clears it before
     * asserting.
     */
    static final List<String> hooks = new ArrayList<>();

    public static class ScreenActivity extends BaseActivity {
        @Override
        protected int setCreateView() {
            return R.layout.view_no_data;
        }

        @Override
        protected void initView() {
            // Records whether the layout's image can be found at this point. "view true" therefore
            // shows that the content view is set before initView runs.
            hooks.add("view " + (findViewById(R.id.img_no_data) != null));
        }

        @Override
        protected void initData() {
            hooks.add("data");
        }

        @Override
        protected void initListener() {
            hooks.add("listener");
        }
    }

    public static class FullScreenActivity extends ScreenActivity {
        @Override
        protected Boolean enableAllowFullScreen() {
            return true;
        }
    }

    public static class Page extends BaseFragment {
        @Override
        protected int setCreateView() {
            return R.layout.view_no_data;
        }

        @Override
        protected void initView(View view, Bundle savedInstanceState) {
            // The fragment hook receives the inflated root view, so the lookup runs on that view
            // and not on the activity.
            hooks.add("page view " + (view.findViewById(R.id.rl_no_data_root) != null));
        }

        @Override
        protected void initData() {
            hooks.add("page data");
        }

        @Override
        protected void initListener() {
            hooks.add("page listener");
        }
    }

    @Test
    public void baseActivityAndFragmentInflateTheSubclassLayoutThenRunTheHooksInOrder() {
        hooks.clear();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // commitNow runs the fragment's lifecycle at once, so its hooks are recorded before the
        // assertion. The activity's hooks have already finished during setup.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Page()).commitNow();
        assertEquals(List.of("view true", "data", "listener", "page view true", "page data", "page listener"), hooks);
    }

    @Test
    public void aFullScreenScreenOpensWithoutTheStatusBar() {
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(activity.findViewById(R.id.img_no_data));
    }

    @Test
    public void noDataViewAndLoginoutDialogShowTheirViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built with an empty attribute set, so only the view's own defaults apply before
        // setNoNetBackground changes the title.
        NoDataView noData = new NoDataView(activity, Robolectric.buildAttributeSet().build());
        noData.setNoNetBackground();
        assertEquals("暂无网络", ((TextView) noData.findViewById(R.id.tv_title)).getText().toString());

        LoginoutDialog dialog = new LoginoutDialog(activity, 0);
        // Shown before setTv_title and findViewById because a Dialog creates its content view on
        // its first show; looked up earlier, the views would not exist yet.
        dialog.show();
        dialog.setTv_title("账号已冻结");
        assertEquals("账号已冻结", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.tv_confirm));
        // The content row is expected to be visible right after show and setting the title.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_content).getVisibility());
    }
}
