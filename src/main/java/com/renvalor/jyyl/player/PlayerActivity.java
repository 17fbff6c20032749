/*
 * Plays one playlet's episodes as vertically paged full-screen videos. getList loads the episode
 * list, hands it to PlayerAdapter and VideoEpisodeController, and picks the starting episode;
 * after that, page events from VideoEpisodeLayoutManager and taps reported by the adapter drive
 * the controller. Play URLs are fetched on demand in a chain (getEpisodeUrl, juedgeLoadMore,
 * buyEpisode) guarded by mIsLoadMore, and each fetched episode is copied into a new list that
 * replaces mDataList. Player callbacks update the selected page's slider, time, cover and play
 * button, advance to the next episode on completion, and send throttled watch-history reports.
 * Favorites are toggled before the server replies and toggled back on failure. Sharing fetches an
 * invite link and either copies it or sends it through the WeChat SDK.
 */
package com.renvalor.jyyl.player;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.velnono.lib.base.bean.AddHistoryResultData;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.bean.EpisodeSingleData;
import com.velnono.lib.base.bean.EpisodeUrlData;
import com.velnono.lib.base.bean.EpisodeViewsBean;
import com.velnono.lib.base.bean.InviteData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.event.IInitFileCallBack;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.IsInstallApp;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.player.PlayerAdapter;
import com.renvalor.jyyl.adsdk.ADDuotSdk;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.EpisodePanelDialog;
import com.renvalor.jyyl.dialog.ShareDialog;
import com.renvalor.jyyl.dialog.UsePointsDialog;
import com.renvalor.jyyl.player.listener.OnViewPagerListener;
import com.renvalor.jyyl.player.listener.PlayerListener;
import com.renvalor.jyyl.player.manager.VideoEpisodeLayoutManager;
import com.renvalor.jyyl.ui_mine.mine.VipActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PlayerActivity extends BaseViewActivity {
    /**
     * Playlet being shown, read from the "playletId" extra (0 if absent) and sent with every list,
     * URL, buy, favorite and history request.
     */
    private int playletId;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private PlayerAdapter mAdapter;
    private boolean isFromHome;
    private boolean showBar;
    private EpisodePanelDialog episodePanelDialog;
    private VideoEpisodeController controller;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rl_top;
    private VideoEpisodeLayoutManager manager;

    /**
     * Playlet returned by the list request. It is null until getList succeeds, which showEpisodes
     * and getEpisodeUrl check for. Its episode list is replaced by the new mDataList after each
     * successful URL fetch.
     */
    private EpisodeListData.DataBean mData;
    /**
     * Episodes in adapter order. The adapter, the controller and every fetch index into it by
     * position. A fetched URL replaces this list with a new one instead of editing it in place.
     */
    private List<EpisodeListData.DataBean.EpisodesBean> mDataList;
    /**
     * The -1 default from the intent means no episode was chosen, and getList then replaces it
     * with the last played episode.
     */
    private int mSelectedPosition = -1;//选中的position
    /**
     * Surface most recently reported by any page's onSurfaceCreate. Elsewhere it is only checked
     * for null, as a sign that some surface exists, before the selected holder's own surface is
     * given to the controller.
     */
    private Surface mSurface;
    /**
     * Set when a fetch chain starts and cleared where it ends (nothing left to fetch, or a failed
     * request or purchase), so a page change during a fetch chain does not start a second chain.
     */
    private boolean mIsLoadMore = false;//是否开启加载更多的状态,防止重复调用

    // 引入 onResume 是否可以播放的标志位
    private boolean isResume = false;
    /**
     * Throttle for upDuration: it stays true for upDurationTime ms after a report is sent, and
     * calls in that window return without reporting.
     */
    private boolean isUpDuration = false;
    /**
     * Throttle window in ms. For example, three state changes within one second send one history
     * report.
     */
    private long upDurationTime = 1000;
    private ImageView ivSure;
    private TextView tvRight;
    private ShareDialog shareDialog;
    /**
     * Last state from onPlayStateChanged. onPlayChange reads it to tell a finished episode from a
     * paused one.
     */
    private int newState;
    private UsePointsDialog usePointsDialog;

    @Override
    protected int setCreateView() {
        return R.layout.activity_player;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        rvData = findViewById(R.id.rv_data);
        rl_top = findViewById(R.id.rl_top);
        // Keeps the display awake while this view is shown, so the screen does not sleep during
        // playback.
        rl_top.setKeepScreenOn(true);
        // FLAG_SECURE marks the window content as secure, so the system blocks screenshots of it
        // and showing it on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initData() {
        regToWx();
        playletId = getIntent().getIntExtra("playletId", 0);
        // With the -1 default, getList picks the starting episode from the playlet's last played
        // index.
        mSelectedPosition = getIntent().getIntExtra("mSelectedPosition", -1);
        // When true, the resume seek in getEpisodeUrl is skipped and onPlayStateChanged sends the
        // current episode through NTF_CHANGE_URL.
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        // When true, getList opens the episode panel once after the list loads and then clears the
        // flag.
        showBar = getIntent().getBooleanExtra("showBar", false);
        ivBack.setImageResource(R.mipmap.icon_back_white);
        controller = new VideoEpisodeController(this);
        mDataList = new ArrayList<>();
        mAdapter = new PlayerAdapter(this);
        // Vertical and not reversed. The OnViewPagerListener set in initListener reports page
        // changes from this manager.
        manager = new VideoEpisodeLayoutManager(this, OrientationHelper.VERTICAL, false);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // Both pull gestures are turned off, so the refresh layout only hosts the RecyclerView.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        ivBack.setOnClickListener((v) -> {
            finish();
        });
        // Each callback looks up the selected page's ViewHolder at call time. When that page is
        // not laid out the lookup returns null and the UI update is skipped.
        controller.setPlayerListener(new PlayerListener() {
            @Override
            public void onPrepared(int posCode) {
                Log.i(TAG, "===onPrepared===" + posCode);
            }

            @Override
            public void onInfo(int posCode, InfoBean infoBean) {
                Log.i(TAG, "===onInfo===" + posCode);
                // Only CurrentPosition info moves the slider, using the info's extra value as the
                // position.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    long progress = infoBean.getExtraValue();
                    PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                    if (viewHolder != null) {
                        viewHolder.getNiftySlider().setValue(progress, false);
                    }
                }
            }

            @Override
            public void onPlayStateChanged(int playState) {
                Log.i(TAG, "===onPlayStateChanged===" + playState);
                // The state is stored before upDuration runs, so onPlayChange sees the latest one.
                // Because of the throttle, a burst of state changes sends a single report.
                newState = playState;
                upDuration();
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                if (viewHolder != null) {
                    // Paused, stopped and completed show the play button; every other state hides it.
                    if (playState == IPlayer.paused || playState == IPlayer.stopped || playState == IPlayer.completion) {
                        viewHolder.showPlay(true);
                    } else {
                        // Started with isFromHome sends the current episode out through
                        // NTF_CHANGE_URL.
                        if (playState == IPlayer.started && isFromHome) {
                            // The posted episode is mDataList at mSelectedPosition, so it carries
                            // the URL only if a fetch has already stored one.
                            NotifyCenter.instance.notify("NTF_CHANGE_URL", mDataList.get(mSelectedPosition), 0);
                        }
                        viewHolder.showPlay(false);
                    }
                }
            }

            @Override
            public void onRenderingStart(int posCode, long durationMs) {
                Log.i(TAG, "===onRenderingStart===" + posCode + "==" + durationMs);
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                // Only a posCode of -2 with a non-negative durationMs sets the slider maximum and total
                // time, and hides the cover.
                if (posCode == -2 && viewHolder != null) {
                    // A negative duration leaves the slider, the time text and the cover as they
                    // were.
                    if (durationMs >= 0) {
                        viewHolder.getNiftySlider().setValueTo(durationMs);
                        viewHolder.getTvTime().setText(TimeUtils.millisecondToMinute(durationMs));
                        viewHolder.showCover(false);
                    }
                }
            }

            @Override
            public void onCompletion(int posCode) {
                Log.i(TAG, "===onCompletion===" + posCode);
                // Plays the next episode when one exists. With 10 episodes, posCode 8 scrolls to
                // 9, and posCode 9 (the last) does nothing.
                if (posCode < mDataList.size() - 1) {
                    scroll(posCode + 1);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.i(TAG, "===onError===");
            }

            @Override
            public void showLastCover(int posCode) {
                Log.i(TAG, "===showLastCover===" + posCode);
                // Uses the callback's posCode rather than the selection, so the cover can return
                // on a page other than the selected one.
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(posCode);
                if (viewHolder != null) {
                    viewHolder.showCover(true);
                }
            }

            @Override
            public void onPageSelect(int posCode) {
                Log.i(TAG, "===onPageSelect===" + posCode);
            }
        });
        // Page events from the layout manager. onSelectedPosition hands mSelectedPosition back to
        // it.
        manager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // 外面容器初始化第一次数据的时候会调用，所以要第一次要初始化视频
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                // Playback starts here only if some surface has already been created and the
                // selected page is laid out. Otherwise the surface and page callbacks start it
                // later.
                if (mSurface != null && viewHolder != null) {
                    controller.setSurface(viewHolder.getSurface());
                    // 初始化播放
                    controller.onPageSelected(mSelectedPosition);
                    viewHolder.showAdv();
                }
            }

            @Override
            public void onPageRelease(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selection is updated before the holder lookup and before any fetch, so the
                // running chain's next step fetches around the new page.
                mSelectedPosition = position;
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                if (viewHolder != null) {
                    controller.onPageSelected(mSelectedPosition, viewHolder.getSurface());
                    viewHolder.showAdv();
                }
                // While the flag is set, a fetch chain is already under way, so no new one starts:
                // its next step fetches whatever is selected by then.
                if (mIsLoadMore) {
                    return;
                }
                mIsLoadMore = true;
                getEpisodeUrl(mSelectedPosition);
            }

            @Override
            public void onPageScrollTo(int position) {
            }

            @Override
            public void onPageHideHalf(int positon) {
            }

            @Override
            public void onPageShow(int positon) {

            }

            @Override
            public int onSelectedPosition() {
                return mSelectedPosition;
            }
        });
        mAdapter.setmClickListener(new PlayerAdapter.OnClikListener() {
            @Override
            public void onSurfaceCreate(int position, Surface surface) {
                // Every page's surface is recorded, but the controller only switches to it when it
                // belongs to the selected page.
                mSurface = surface;
                if (position == mSelectedPosition) {
                    controller.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceDestroyed(int positon) {

            }

            @Override
            public void onSeek(int position, long progress) {
                controller.seek(position, progress);
            }

            @Override
            public void onSpeed(float speed) {
                controller.setSpeed(speed);
            }

            @Override
            public void onPlayChange() {
                // A finished episode is replayed by seeking to 0 before toggling. Any other state
                // is toggled as is.
                if (newState == IPlayer.completion) {
                    controller.seek(mSelectedPosition, 0L);
                    controller.onPlayStateChange();
                    return;
                }
                controller.onPlayStateChange();
            }

            @Override
            public void onCollect(int position) {
                collect(position);
            }

            @Override
            public void onShare(int position) {
                // A new dialog is built on each tap. The option it reports goes to getInviteInfo,
                // where 2 copies the link, 0 sends to a chat and any other value posts to the
                // timeline.
                shareDialog = new ShareDialog(PlayerActivity.this);
                shareDialog.setListener(new ShareDialog.ShareDialogListener() {
                    @Override
                    public void onClick(int pos) {
                        getInviteInfo(pos);
                    }
                });
                shareDialog.show();
            }

            @Override
            public void onShowEpisodes(int position) {
                showEpisodes(position);
            }

            @Override
            public void onShowAdv(int position) {
                // Plays an ad keyed by the episode id. On success the URL fetch is retried for the
                // selected episode, not for position, and the flag is set even if a chain is
                // already running.
                ADDuotSdk.getInstance().PlayVideo(PlayerActivity.this, mDataList.get(position).getId(), new IInitFileCallBack() {
                    @Override
                    public void onSuccess() {
                        // 成功回调
                        mIsLoadMore = true;
                        getEpisodeUrl(mSelectedPosition);
                    }

                    @Override
                    public void onFailure() {
                        // 失败回调
                        System.out.println("===onFailure==>");
                    }

                    @Override
                    public void onClose() {
                        // 关闭回调
                    }
                });
            }

            @Override
            public void onShowVipOrPoints(int position, boolean isVip) {
                // VIP pages open VipActivity. Otherwise the points purchase dialog is offered.
                if(isVip){
                    startActivity(VipActivity.class);
                }else{
                    usePoints(position);
                }
            }

            @Override
            public void onNext(int position) {

            }
        });
        // The list is requested only after all listeners are set, so its results reach the adapter
        // and page callbacks.
        getList();
    }

    /**
     * Offers to spend points on the episode at position. Nothing is shown if the user has auto
     * unlock on (getEpisodeUrl buys those itself), if position is not the selected page, or if the
     * dialog is already showing.
     */
    private void usePoints(int position) {
        if(Bean.getInstance().getUserInfo().isAutoUnlockEpisode()){
            return;
        }
        if (position != mSelectedPosition) {
            return;
        }
        if (usePointsDialog != null && usePointsDialog.isShowing()) {
            return;
        }
        usePointsDialog = new UsePointsDialog(this, mData, position);
        usePointsDialog.setListener(new UsePointsDialog.UsePointsDialogListener() {
            @Override
            public void onBuy() {
                // The flag is set before buying so a page change during the purchase does not
                // start a second chain. buyEpisode clears it on failure or continues into
                // getEpisodeUrl on success.
                mIsLoadMore = true;
                buyEpisode(position);
                usePointsDialog.dismiss();
            }
        });
        usePointsDialog.show();
    }

    /**
     * Opens the episode panel for the loaded playlet, marking position. Picking an episode scrolls
     * to it and closes the panel.
     */
    private void showEpisodes(int position) {
        if (mData == null) {
            return;
        }
        episodePanelDialog = new EpisodePanelDialog(this, mData, position);
        episodePanelDialog.setListener(new EpisodePanelDialog.EpisodePanelDialogListener() {
            @Override
            public void onClick(int pos) {
                scroll(pos);
                episodePanelDialog.dismiss();
            }
        });
        episodePanelDialog.show();
    }

    /**
     * Moves to position and makes it the selection. A neighbour one page away is smooth-scrolled
     * and anything farther is jumped to. For example, 4 to 5 animates, and 4 to 9 jumps.
     */
    private void scroll(int position) {
        if (Math.abs(position - mSelectedPosition) < 2) {
            rvData.smoothScrollToPosition(position);
        } else {
            rvData.scrollToPosition(position);
        }
        mSelectedPosition = position;
        // The controller is switched only when it already holds a surface. Otherwise playback
        // waits for a surface callback.
        if (controller.getmSurface() != null) {
            controller.onPageSelected(mSelectedPosition);
        }
        // 判断什么时候加载更多
        if (!mIsLoadMore) {
            // The flag is set before the call and stays set until the chain ends.
            mIsLoadMore = true;
            // Starts a fetch chain for the new selection unless one is running. A running chain
            // picks up the new selection at its next step.
            getEpisodeUrl(mSelectedPosition);
        }
        PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
        // If the new page is laid out and some surface exists, the controller gets that page's
        // surface and its ad view is refreshed.
        if (mSurface != null && viewHolder != null) {
            controller.setSurface(viewHolder.getSurface());
            viewHolder.showAdv();
        }
    }

    private void getList() {
        // Loads the episode list. onError is empty, so a failed request leaves the list empty and
        // starts no fetch.
        HttpUtls.getInstance().getForToken(this, "server/playlet/episode/list", "?playletId=" + playletId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG, s);
                EpisodeListData episodeListData = new Gson().fromJson(s, EpisodeListData.class);
                if (episodeListData.getCode() == 0) {
                    mData = episodeListData.getData();
                    mDataList.clear();
                    // The adapter and the controller receive the same mDataList, so positions in
                    // both line up.
                    mDataList.addAll(mData.getEpisodes());
                    mAdapter.setName(mData.getTitle());
                    mAdapter.setFavorite(mData.isFavorite());
                    // The two setFavorite overloads take the favorite flag and the favorite count.
                    mAdapter.setFavorite(mData.getFavoriteNum());
                    mAdapter.setEpisodesNum(mData.getEpisodes().size());
                    mAdapter.submitList(mDataList);
                    controller.loadSource(mDataList);
                    if (mSelectedPosition == -1) {
                        // The last play index is treated as one-based. For example, lastPlayIndex
                        // 5 selects position 4, and 0 selects position 0.
                        mSelectedPosition = episodeListData.getData().getLastPlayIndex() > 0 ? episodeListData.getData().getLastPlayIndex() - 1 : 0;
                    }
                    rvData.scrollToPosition(mSelectedPosition);
                    // Starts the first fetch chain from the chosen episode, with the flag set so
                    // page events during it do not start another.
                    mIsLoadMore = true;
                    getEpisodeUrl(mSelectedPosition);
                    if (showBar) {
                        showEpisodes(mSelectedPosition);
                        showBar = false;
                    }
                }
            }
        });
    }

    /**
     * One step of a fetch chain for the episode at position. If it is the selected episode and
     * already has a URL, the step moves on to a neighbour. If it is locked and can be paid for
     * automatically, it is bought. Otherwise its play URL is requested.
     */
    private void getEpisodeUrl(int position) {
        // Each step of a fetch chain comes here; where the chain ends the flag is cleared, so the
        // next page change or scroll can start a new one.
        if (mData == null) {
            // Without a list there is nothing to fetch, so the chain ends here.
            mIsLoadMore = false;
            return;
        }
        // 如果是首次加载 并且已经有 直接跳过 必须判断position
        if (position == mSelectedPosition && !TextUtils.isEmpty(mData.getEpisodes().get(position).getUrl())) {
            // Only the selected episode takes this shortcut, so a neighbour passed in by
            // juedgeLoadMore still goes on to its own request.
            juedgeLoadMore();
            return;
        }
        //是否开启自动解锁
        String userInfo = GlobalConfig.getInstance().getUserInfo(PlayerActivity.this);
        // The stored user info is a JSON string, parsed again on each call, so points spent by
        // buyEpisode are seen.
        LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
        // Automatic purchase needs all of the following: no URL yet, locked, a playMode above 0,
        // auto unlock on, an empty VIP expiry, and enough points. For example, 30 points and an
        // episode costing 20 buys it, while 10 points falls through to the plain URL request.
        if (TextUtils.isEmpty(mData.getEpisodes().get(position).getUrl())
                && mData.getEpisodes().get(position).isLock()
                && mData.getEpisodes().get(position).getPlayMode() > 0
                && loginPhoneData.getData().getUserInfo().isAutoUnlockEpisode()
                && TextUtils.isEmpty(loginPhoneData.getData().getUserInfo().getVipExpiredTime())
                && loginPhoneData.getData().getUserInfo().getPoints() >= mData.getEpisodes().get(position).getPoints()) {
            buyEpisode(position);
        } else {
            // Requests the play URL for this playlet and episode id.
            HttpUtls.getInstance().getForToken(this, "server/playlet/episode/url", "?playletId=" + playletId + "&episodeId=" + mData.getEpisodes().get(position).getId(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    mIsLoadMore = false;
                }

                @Override
                public void onResponse(String s, int i) {
                    KLog.e(TAG, s);
                    EpisodeSingleData episodeSingleData = new Gson().fromJson(s, EpisodeSingleData.class);
                    if (episodeSingleData.getCode() == 0) {
                        // The returned url field is itself JSON. The first play info's URL becomes
                        // the episode's URL.
                        EpisodeUrlData data = new Gson().fromJson(episodeSingleData.getData().getUrl(), EpisodeUrlData.class);
                        // A Gson round trip copies the episode, so the object in the old list is
                        // not changed.
                        EpisodeListData.DataBean.EpisodesBean episodesBean = new Gson().fromJson(new Gson().toJson(mDataList.get(position)), EpisodeListData.DataBean.EpisodesBean.class);
                        episodesBean.setRequestId(data.getRequestId());
                        episodesBean.setUrl(data.getPlayInfoList().getPlayInfo().get(0).getPlayURL());
                        episodesBean.setLock(false);
                        // A new list with the copy at position replaces mDataList and mData's
                        // episodes, so the adapter, mData and later lookups all see the URL.
                        List<EpisodeListData.DataBean.EpisodesBean> list = new ArrayList<>();
                        list.addAll(mDataList);
                        list.set(position, episodesBean);
                        mAdapter.submitList(list);
                        mDataList = list;
                        mData.setEpisodes(mDataList);
                        controller.addSource(episodesBean, position);
                        // Resume seek: if this is the last played episode (lastPlayIndex minus 1)
                        // and the screen was not opened from home, playback jumps to
                        // lastPlayIndexTime. For example, lastPlayIndex 5 seeks position 4.
                        if (position == mData.getLastPlayIndex() - 1 || position == mSelectedPosition) {
                            if (position == mData.getLastPlayIndex() - 1 && !isFromHome) {
                                controller.seek(position, mData.getLastPlayIndexTime());
                            }
                            // Playback starts only for the selected episode and only once the
                            // controller has a surface, with isResume passed to it.
                            if (controller.getmSurface() != null && position == mSelectedPosition) {
                                controller.onPageSelected(position, isResume);

                            }
                        }
                        // Each successful fetch starts the next one from whatever is selected now:
                        // its own URL first if the selection moved on to an episode without one,
                        // then through juedgeLoadMore its neighbours. The chain stops once both
                        // neighbours have URLs or a request fails.
                        getEpisodeUrl(mSelectedPosition);
                    } else {
                        // A non-zero code ends the chain, so the next page change can start a new
                        // one.
                        mIsLoadMore = false;
                    }
                }
            });
        }
    }

    /**
     * Buys the episode at position with points. On success it deducts the cost locally and
     * continues the chain with that episode's URL fetch. On failure it ends the chain.
     */
    private void buyEpisode(int position) {
        // The JSON body is built by string concatenation from the playlet and episode ids.
        HttpUtls.getInstance().postForToken(this, "server/playlet/episode/buy", "{\n" +
                "  \"playletId\": " + playletId + ",\n" +
                "  \"episodeId\": " + mData.getEpisodes().get(position).getId() + "\n" +
                "}", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                mIsLoadMore = false;
            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG, s);
                ResultData resultData = new Gson().fromJson(s, ResultData.class);
                if (resultData.getCode() == 0) {
                    // 刷新积分
                    String userInfo = GlobalConfig.getInstance().getUserInfo(PlayerActivity.this);
                    // Deducts the episode's points from the stored user info and saves it back.
                    // For example, 30 minus 20 stores 10.
                    LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
                    loginPhoneData.getData().getUserInfo().setPoints(loginPhoneData.getData().getUserInfo().getPoints() - mData.getEpisodes().get(position).getPoints());
                    GlobalConfig.getInstance().setUserInfo(PlayerActivity.this, new Gson().toJson(loginPhoneData));
                    // Sent after the stored info is saved, so listeners that read it get the new
                    // balance.
                    NotifyCenter.instance.notify("NTF_USERINFO_CHANGE", 0, 0);
                    // Unlocking first means the following getEpisodeUrl fails the auto-buy test,
                    // which requires a lock, and requests the URL instead of buying again.
                    mData.getEpisodes().get(position).setLock(false);
                    getEpisodeUrl(position);
                } else {
                    mIsLoadMore = false;
                }
            }
        });
    }

    /**
     * Toggles the favorite at once, then reports it to the server.
     */
    private void collect(int position) {
        // Because setCollect toggles, calling it again on error or on a non-zero code restores the
        // earlier state and count.
        setCollect(position);
        HttpUtls.getInstance().postForToken(this, "server/playlet/favorite", "{\n" +
                "  \"playletId\": " + playletId + ",\n" +
                "  \"episodeId\": 0\n" +
                "}", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                setCollect(position);
            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG + "getCode", s);
                ResultData resultData = new Gson().fromJson(s, ResultData.class);
                if (resultData.getCode() != 0) {
                    setCollect(position);
                } else {
                    List<Integer> ids = new ArrayList<>();
                    ids.add(mData.getId());
                    // Listeners receive a list holding this playlet's id, plus 1 for favorited or
                    // 0 for not.
                    NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", ids, mData.isFavorite() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Flips the playlet's favorite flag and moves the count the matching way, then updates the
     * adapter and the page at position. For example, favorited with 10 becomes not favorited with
     * 9.
     */
    public void setCollect(int position) {
        mData.setFavoriteNum(mData.isFavorite() ? mData.getFavoriteNum() - 1 : mData.getFavoriteNum() + 1);
        mData.setFavorite(!mData.isFavorite());
        mAdapter.setFavorite(mData.isFavorite());
        mAdapter.setFavorite(mData.getFavoriteNum());
        PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            viewHolder.setFavorite(mData.isFavorite());
        }
    }

    /**
     * Reports the selected episode's play position to the history endpoint, at most once per
     * upDurationTime.
     */
    private void upDuration() {
        // Nothing is reported for an empty list or a locked selected episode.
        if (isUpDuration || mDataList.size() <= 0 || mDataList.get(mSelectedPosition).isLock()) {
            return;
        }
        // 界面正在关闭时不添加历史
        if (isFinishing()) {
            return;
        }
        // The flag is set before the request, so calls made while it is pending are dropped too.
        isUpDuration = true;
        EpisodeViewsBean data = new EpisodeViewsBean();
        // The time sent is whatever controller.getPlayPosition() returns at this moment.
        data.setPlayTime(controller.getPlayPosition());
        data.setPlayletId(playletId);
        data.setEpisodeId(mDataList.get(mSelectedPosition).getId());
        HttpUtls.getInstance().postForToken(this, "server/playlet/history/add", new Gson().toJson(data),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        KLog.e(TAG, s);
                        System.out.println("====upDuration==>");
                        AddHistoryResultData resultData = new Gson().fromJson(s, AddHistoryResultData.class);
                        // A true data flag in the reply marks the playlet favorited locally: the
                        // count goes up by one, the page is updated and listeners are told, as in
                        // collect.
                        if (resultData.getCode() == 0 && resultData.isData() && !mData.isFavorite()) {
                            mData.setFavoriteNum(mData.getFavoriteNum() + 1);
                            mData.setFavorite(true);
                            mAdapter.setFavorite(mData.isFavorite());
                            mAdapter.setFavorite(mData.getFavoriteNum());
                            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                            if (viewHolder != null) {
                                viewHolder.setFavorite(mData.isFavorite());
                            }
                            List<Integer> ids = new ArrayList<>();
                            ids.add(mData.getId());
                            NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", ids, mData.isFavorite() ? 1 : 0);
                        }
                    }
                });
        // The throttle clears after the delay whether the request succeeded or not.
        rvData.postDelayed(new Runnable() {
            @Override
            public void run() {
                isUpDuration = false;
            }
        }, upDurationTime);
    }

    /**
     * Picks the next fetch after the selected episode has a URL. An unlocked previous episode
     * without a URL comes first, then a next episode without a URL, whatever its lock. If neither
     * applies, the chain ends. For example, with 3 selected and 2 and 4 empty, 2 is fetched first,
     * then 4.
     */
    private void juedgeLoadMore() {
        boolean caseProvios = mSelectedPosition > 0
                && !mDataList.get(mSelectedPosition - 1).isLock()
                && TextUtils.isEmpty(mDataList.get(mSelectedPosition - 1).getUrl());
        boolean caseNext = mSelectedPosition < mDataList.size() - 1
                && TextUtils.isEmpty(mDataList.get(mSelectedPosition + 1).getUrl());
        if (caseProvios) {
            getEpisodeUrl(mSelectedPosition - 1);
        } else if (caseNext) {
            getEpisodeUrl(mSelectedPosition + 1);
        } else {
            mIsLoadMore = false;
        }
    }

    /**
     * Playback is paused and a history report is sent, subject to the throttle and the lock check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        if (controller != null) {
            controller.pausePlay();
            upDuration();
        }
    }

    /**
     * Resumes the controller and refreshes the selected page's ad view.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (controller != null) {
            controller.resumePlay();
        }
        if (rvData != null) {
            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
            if (viewHolder != null) {
                viewHolder.showAdv();
            }
        }
    }

    @Override
    public void finish() {
        // Reported before super.finish(): upDuration skips a closing screen (the onPause after it).
        upDuration();
        // The controller is torn down after super.finish(), once the report has been sent.
        super.finish();
        if (controller != null) {
            controller.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in regToWx.
        unregisterReceiver(wxReceiver);
    }

    // Wx
    private IWXAPI api;
    /**
     * Kept so onDestroy can unregister the receiver that regToWx registers.
     */
    private BroadcastReceiver wxReceiver;

    private void regToWx() {
        // Creates the IWXAPI used by shareToWx and registers the app with it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID"); // 将该app注册到微信
        registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Shares url as a web page with scene as the target. The thumbnail is the selected episode's
     * cover, loaded as a Bitmap.
     */
    public void shareToWx(int scene, String url) {
        // Sharing goes ahead if either check finds the app installed. Otherwise only a toast is
        // shown.
        if (api.isWXAppInstalled() || IsInstallApp.isWeixinAvilible(this)) {
            // The query string added to the cover path asks for a 100 by 100 image, so the
            // thumbnail stays small.
            Glide.with(this).asBitmap().load(mDataList.get(mSelectedPosition).getCoverPath() + "?x-oss-process=image/resize,m_fill,h_100,w_100").into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "我正在看《" + mData.getTitle() + "》，你也快来看吧";
                    msg.description = "全网好看短剧尽在剧有引力";
                    // The Bitmap is recycled after compression, so it must not be used after this
                    // line.
                    msg.thumbData = bmpToByteArray(resource, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A time-based transaction id tells requests apart.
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

    /**
     * Fetches the invite info and builds the playlet share link. pos chooses clipboard (2), chat
     * (0) or timeline (any other value).
     */
    private void getInviteInfo(int pos) {
        HttpUtls.getInstance().getForToken(this, "server/invite/info", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToast("获取分享链接失败");
            }

            @Override
            public void onResponse(String s, int i) {
                KLog.e(TAG, s);
                InviteData inviteData = new Gson().fromJson(s, InviteData.class);
                if (inviteData.getCode() == 0) {
                    // This playlet's id is appended as a further query parameter to the share URL
                    // from the server.
                    String playletShareUrl = inviteData.getData().getPlayletShareUrl() + "&playletId=" + mData.getId();
                    if (pos == 2) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (!TextUtils.isEmpty(playletShareUrl)) {
                            ClipData clipData = ClipData.newPlainText("Label", playletShareUrl);
                            clipboard.setPrimaryClip(clipData);
                            ToastUtil.showToast("邀请码已复制到粘贴板");
                        }
                    } else if (pos == 0) {
                        shareToWx(SendMessageToWX.Req.WXSceneSession, playletShareUrl);
                    } else {
                        shareToWx(SendMessageToWX.Req.WXSceneTimeline, playletShareUrl);
                    }
                }
            }
        });
    }

    /**
     * Encodes bmp as PNG bytes and, when needRecycle is true, recycles it after encoding.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Safe to recycle here because the encoded bytes are already in the stream.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
