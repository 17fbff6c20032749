package com.renvalor.jyyl;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.ui_mine.MineFragment;
import com.renvalor.jyyl.ui_msg.IMFragment;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;
import com.renvalor.jyyl.ui_theater.TheaterFragment;
import com.velnono.lib.base.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: bottom tabs, each showing its page while the others stay hidden.
 */
public class MainActivity extends BaseViewActivity {
    private RadioGroup rgMain;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> tabIds = new ArrayList<>();

    @Override
    protected int setCreateView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        rgMain = findViewById(R.id.rg_main);
    }

    @Override
    protected void initData() {
        // The IM page's WebView has to exist before IMFragment's initView moves it into the page.
        IMWebViewUtil.getInstance().setActivity(this);
        IMWebViewUtil.getInstance().initWeb();
        if (!IMWebViewUtil.getInstance().isLoad()) {
            IMWebViewUtil.getInstance().load(Config.ACCESSTOKEN);
        }
        addTabs();
    }

    private void addTabs() {
        addTab(R.id.rb_theater, new TheaterFragment());
        addTab(R.id.rb_msg, new IMFragment());
        addTab(R.id.rb_mine, new MineFragment());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fl_content, fragment).hide(fragment);
        }
        transaction.commitNow();
        rgMain.check(tabIds.get(0));
        showTab(0);
    }

    private void addTab(int tabId, Fragment fragment) {
        tabIds.add(tabId);
        fragments.add(fragment);
    }

    @Override
    protected void initListener() {
        rgMain.setOnCheckedChangeListener((group, checkedId) -> {
            int index = tabIds.indexOf(checkedId);
            if (index >= 0) {
                showTab(index);
            }
        });
    }

    /** Switches to the theater tab. */
    public void showTheater() {
        rgMain.check(R.id.rb_theater);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitNow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // type 1: another account was switched to, so every page loads again for it.
        if (intent.getIntExtra("type", 0) == 1) {
            IMWebViewUtil.getInstance().reload(Config.ACCESSTOKEN);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
            fragments.clear();
            tabIds.clear();
            addTabs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10020) {
            IMWebViewUtil.getInstance().onActivityResultAboveL(requestCode, resultCode, data);
        }
    }
}
