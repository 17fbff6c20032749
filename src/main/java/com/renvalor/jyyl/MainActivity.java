/*
 * Hosts the app's four tab pages in one container and switches between them from a RadioGroup.
 * initData registers the WeChat API and prepares the shared IM WebView, then builds the tabs. Each
 * fragment and its radio id go into two parallel lists, all fragments are added hidden in one
 * transaction, and showTab reveals one by index. showTab also passes the home tab's hidden change
 * on to its child pages. Child screens call back in to toggle the watch-list edit bar, enable
 * delete, switch to the theater tab or share to WeChat, and onNewIntent tears down and rebuilds
 * every tab.
 */
package com.renvalor.jyyl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.ui_home.HomeFragment;
import com.renvalor.jyyl.ui_mine.MineFragment;
import com.renvalor.jyyl.ui_msg.IMFragment;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;
import com.renvalor.jyyl.ui_theater.TheaterFragment;
import com.renvalor.jyyl.utils.FragmentUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.utils.IsInstallApp;
import com.velnono.lib.base.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: bottom tabs, each showing its page while the others stay hidden.
 */
public class MainActivity extends BaseViewActivity {
    private RadioGroup rgMain;
    /**
     * Parallel to tabIds: the fragment at index i belongs to the radio button at index i of
     * tabIds, and both showTab and the check listener rely on that pairing.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> tabIds = new ArrayList<>();
    private HomeFragment homeFragment;
    private LinearLayout llEditBar;
    private TextView tvDel;
    /**
     * Created and registered in initData; shareToWx uses it, so sharing needs initData to have run
     * first.
     */
    private IWXAPI api;

    @Override
    protected int setCreateView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        rgMain = findViewById(R.id.rg_main);
        llEditBar = findViewById(R.id.ll_edit_bar);
        tvDel = findViewById(R.id.tv_del);
    }

    @Override
    protected void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // The IM page's WebView has to exist before IMFragment's initView moves it into the page.
        IMWebViewUtil.getInstance().setActivity(this);
        IMWebViewUtil.getInstance().initWeb();
        // The page is loaded with the current access token only if it hasn't loaded yet;
        // onNewIntent uses reload instead.
        if (!IMWebViewUtil.getInstance().isLoad()) {
            IMWebViewUtil.getInstance().load(Config.ACCESSTOKEN);
        }
        addTabs();
    }

    private void addTabs() {
        // The assignment keeps a direct reference to the home tab, which showTab, the edit bar's
        // buttons and getHomeIndex use.
        addTab(R.id.rb_home, homeFragment = new HomeFragment());
        addTab(R.id.rb_theater, new TheaterFragment());
        addTab(R.id.rb_msg, new IMFragment());
        addTab(R.id.rb_mine, new MineFragment());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitNow attaches every page before showTab reads isHidden.
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fl_content, fragment).hide(fragment);
        }
        transaction.commitNow();
        // RadioGroup.check does nothing when the id is already checked, as after a rebuild in
        // onNewIntent, so showTab(0) is also called directly. When the check does fire the
        // listener, tab 0 is simply shown twice.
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
            // Maps the checked radio id back to its tab index; an id not in tabIds gives -1 and is
            // ignored.
            int index = tabIds.indexOf(checkedId);
            if (index >= 0) {
                showTab(index);
            }
        });
        findViewById(R.id.tv_select_all).setOnClickListener(v -> homeFragment.selectAll());
        tvDel.setOnClickListener(v -> homeFragment.del());
    }

    /** Switches to the theater tab. */
    public void showTheater() {
        rgMain.check(R.id.rb_theater);
    }

    private void showTab(int index) {
        // Example: at start every page is hidden, so homeHidden is true. After index 0 is shown
        // the home tab is visible, the two values differ, and each child page gets
        // onHiddenChanged(false). Switching between two other tabs leaves the value unchanged and
        // notifies no child page.
        boolean homeHidden = homeFragment.isHidden();
        FragmentUtils.showHide(index, fragments);
        // AndroidX doesn't pass hide / show on to child fragments: the home tab's pages (the feed
        // pauses, the watch list reloads) hear it from here.
        if (homeFragment.isHidden() != homeHidden) {
            for (Fragment page : homeFragment.getChildFragmentManager().getFragments()) {
                page.onHiddenChanged(homeFragment.isHidden());
            }
        }
    }

    /** Edit mode of the watch list: its delete / select-all bar takes the place of the bottom tabs. */
    public void showEdit(boolean show) {
        llEditBar.setVisibility(show ? View.VISIBLE : View.GONE);
        rgMain.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            // Leaving edit mode also disables delete, so the bar starts disabled the next time it
            // shows.
            changeColor(false);
        }
    }

    /** Delete is live only while some drama is selected. */
    public void changeColor(boolean selected) {
        tvDel.setEnabled(selected);
        tvDel.setTextColor(selected ? 0xFFD85931 : 0xFF999999);
    }

    public int getHomeIndex() {
        return homeFragment.getIndex();
    }

    /** Shares a web page to WeChat (scene 0 chat, 1 moments) with the cover as a 100x100 thumbnail. */
    public void shareToWx(int scene, String title, String thumbUrl, String webUrl) {
        // Sharing goes ahead if either check finds WeChat; otherwise only a toast is shown.
        if (api.isWXAppInstalled() || IsInstallApp.isWeixinAvilible(this)) {
            // The query asks the image host for a 100x100 fill crop. The message is built and sent
            // only in onResourceReady, once the bitmap has arrived.
            Glide.with(this).asBitmap().load(thumbUrl + "?x-oss-process=image/resize,m_fill,h_100,w_100").into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    resource.compress(Bitmap.CompressFormat.PNG, 100, output);
                    msg.thumbData = output.toByteArray();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = scene;
                    api.sendReq(req);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else {
            ToastUtil.showToast("您未安装相关应用");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // type 1: another account was switched to; a cleared IM load flag: one was added (the
        // switcher's add row signed it in). Either way every page loads again for it.
        if (intent.getIntExtra("type", 0) == 1 || !IMWebViewUtil.getInstance().isLoad()) {
            IMWebViewUtil.getInstance().reload(Config.ACCESSTOKEN);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
            // Both lists are cleared because addTab appends: without this the new fragments would
            // follow the removed ones, and index 0 would still point at the old home page.
            fragments.clear();
            tabIds.clear();
            addTabs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10020 is handed to the IM WebView helper; every other result goes only
        // to the superclass.
        if (requestCode == 10020) {
            IMWebViewUtil.getInstance().onActivityResultAboveL(requestCode, resultCode, data);
        }
    }
}
