/*
 * Shows a vertical, one-item-per-page feed of dramas fetched 30 at a time, and plays the selected
 * item through VideoEpisodeController. getList fills mDataList with items that have no play URL
 * yet. getRecommend then fetches the selected item's episode and URL, swaps a filled copy of that
 * item into a new list, submits it to the adapter and hands the source to the controller, then
 * goes on to the neighbours through juedgeLoadMore, with mIsLoadDetail keeping to one chain at a
 * time. Locked episodes are bought with points through buyEpisode, which re-enters getRecommend.
 * Favourite changes, URL changes and refreshes from other screens arrive through NotifyCenter, and
 * isResume decides whether playback runs and whether watch history is reported; the lifecycle, tab
 * switches and the ad and update dialogs set it.
 */
package com.renvalor.jyyl.ui_home.recommend;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velnono.lib.base.bean.AdBean;
import com.velnono.lib.base.bean.AddHistoryResultData;
import com.velnono.lib.base.bean.EpisodeListData;
import com.velnono.lib.base.bean.EpisodeUrlData;
import com.velnono.lib.base.bean.EpisodeViewsBean;
import com.velnono.lib.base.bean.InviteData;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.bean.RecommendEpisodeData;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.TheaterItemData;
import com.velnono.lib.base.bean.VersionData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.VersionUtils;
import com.velnono.lib.base.view.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.player.PlayerAdapter;
import com.renvalor.jyyl.dialog.AdDialog;
import com.renvalor.jyyl.dialog.EpisodePanelDialog;
import com.renvalor.jyyl.dialog.ShareDialog;
import com.renvalor.jyyl.dialog.UpDataDialog;
import com.renvalor.jyyl.dialog.UsePointsDialog;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.player.VideoEpisodeController;
import com.renvalor.jyyl.player.listener.OnViewPagerListener;
import com.renvalor.jyyl.player.listener.PlayerListener;
import com.renvalor.jyyl.player.manager.VideoEpisodeLayoutManager;
import com.renvalor.jyyl.ui_mine.mine.VipActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.velnono.lib.base.utils.ViewUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * mSelectedPosition indexes mDataList and also the adapter and the controller's sources, so the
 * three must stay in the same order. Every rebuild of mDataList is also stored into mData's
 * episodes.
 */
public class RecommendFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private PlayerAdapter mAdapter;
    /**
     * Carries the same list as mDataList in its episodes, because getRecommend and buyEpisode read
     * items through mData.getEpisodes() and UsePointsDialog receives mData. Every assignment to
     * mDataList is followed by setEpisodes.
     */
    private EpisodeListData.DataBean mData;
    /**
     * Replaced by a new list whenever an item gains its URL, because the adapter compares new
     * submissions against the list it was given before.
     */
    private List<EpisodeListData.DataBean.EpisodesBean> mDataList;//播放的数据
    /**
     * One-based page of the search request. Refreshes set it back to 1, preloading raises it, and
     * a failed next page lowers it again.
     */
    private int page = 1;//页数
    private VideoEpisodeLayoutManager manager;
    private VideoEpisodeController controller;
    /**
     * Last surface the adapter reported for any item. Several places read it only as a sign that
     * at least one surface exists.
     */
    private Surface mSurface;
    /**
     * Stays -1 until the first page arrives and getList sets it to 0, or the layout manager
     * reports a page.
     */
    private int mSelectedPosition = -1;//当前选择的
    /**
     * Set when a fetch chain starts and cleared where it ends (nothing left to fetch, or a failed
     * request or purchase), so a page change during a chain does not start a second one.
     */
    private boolean mIsLoadDetail = false;//是否可以加载下一个了，优化快速滑动接口请求
    /**
     * False while a list request is in flight, so nearing the end again does not send a second
     * request for the same page. Both response and error set it back to true.
     */
    private boolean mIsLoadMore = false;//是否可以加载更多
    private LinearLayout llNonet;//无网络
    private TextView tvRefresh;
    /**
     * Last play state the controller reported. onPlayChange reads it to restart a finished episode
     * instead of toggling it.
     */
    private int newState;
    /**
     * True from a page selection until the next play state change, so the pause caused by
     * switching items does not show the play button.
     */
    private boolean mIsSelect = false;//是否选择过，优化快速滑动
    /**
     * Whether playback may run: false while paused, behind another tab or under the ad or update
     * dialog. It is passed to the controller when a page starts and gates history reports.
     */
    private boolean isResume = false;//是否可以播放
    private EpisodePanelDialog episodePanelDialog;
    /**
     * True for upDurationTime milliseconds after a history report. A pause, a tab switch and
     * onStop arriving within that window send only one report.
     */
    private boolean isUpDuration = false;//上报时长进行防抖处理
    /**
     * Debounce window for history reports, in milliseconds.
     */
    private long upDurationTime = 1000;
    private UpDataDialog upDataDialog;
    private AdDialog adDialog;
    /**
     * Last value from onHiddenChanged, kept so onResume does not start playback behind another
     * tab.
     */
    private boolean hidden;
    /**
     * The three NotifyCenter callbacks are kept in fields so onDestroy can remove the same
     * instances it added.
     */
    private NotifyCenter.CallBack changeUrlCallBack;
    private NotifyCenter.CallBack favoriteCallBack;
    private NotifyCenter.CallBack refreshCallBack;
    private ShareDialog shareDialog;
    private UsePointsDialog usePointsDialog;

    /**
     * Sets FLAG_SECURE on the whole host activity's window, which keeps its content out of
     * screenshots and screen recordings, before giving the layout to the base class.
     */
    @Override
    protected int setCreateView() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rvData = view.findViewById(R.id.rv_data);
        llNonet = view.findViewById(R.id.ll_nonet);

        tvRefresh = view.findViewById(R.id.tv_refresh);
        ViewUtils.setCornerRadiusShape(tvRefresh, 0x1aeeeeee, getResources().getDimensionPixelOffset(R.dimen.dp_28));//圆角
    }

    /**
     * Creates the controller, adapter and layout manager that initListener attaches its listeners
     * to. mDataList starts empty, so getRecommend returns at once until a page arrives.
     */
    @Override
    protected void initData() {
        mData = new EpisodeListData.DataBean();
        controller = new VideoEpisodeController(getActivity());
        mDataList = new ArrayList<>();
        mAdapter = new PlayerAdapter(getActivity(), true);
        manager = new VideoEpisodeLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);
    }

    /**
     * Wires the player, paging and item listeners, requests the first page, subscribes to
     * NotifyCenter, and checks for the daily banner and an app update.
     */
    @Override
    protected void initListener() {
        // Retry button of the no-network view; it reloads from the first page like a pull to
        // refresh.
        tvRefresh.setOnClickListener(v -> {//刷新按钮
            page = 1;
            getList();
        });
        // The refresh layout's own load-more is off; later pages are preloaded from onPageSelected
        // instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getList();
            }
        });

        controller.setPlayerListener(new PlayerListener() {
            @Override
            public void onPrepared(int i) {
                Log.i(TAG, "===onPrepared===" + i);
            }

            @Override
            public void onInfo(int i, InfoBean infoBean) {
                Log.i(TAG, "===onInfo===" + i);
                // CurrentPosition events carry the playback position in milliseconds in the extra
                // value. They move the selected item's slider, whose range onRenderingStart set to
                // the duration.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    long position = infoBean.getExtraValue();
                    // findViewHolderForAdapterPosition returns null for an item that is not laid
                    // out, and the update is then skipped.
                    PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                    if (viewHolder != null) {
                        viewHolder.getNiftySlider().setValue(position, false);
                    }
                }
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Stored before the holder lookup, so onPlayChange sees the latest state even when
                // the item is off screen.
                newState = playState;
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                if (viewHolder != null) {
                    // When paused, stopped or completed the play button is shown, except on the first state
                    // change after a swipe. Every branch clears mIsSelect and tries a history
                    // report.
                    if (playState == IPlayer.paused || playState == IPlayer.stopped || playState == IPlayer.completion) {
                        if (!mIsSelect) {
                            viewHolder.showPlay(true);
                        }
                        mIsSelect = false;
                        upDuration();
                    } else {
                        mIsSelect = false;
                        viewHolder.showPlay(false);
                        upDuration();
                    }

                }
            }

            @Override
            public void onRenderingStart(int position, long durationMs) {
                Log.i(TAG, "===onRenderingStart===" + position + "==" + durationMs);
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                // Only calls with position -2 update the holder. A negative duration leaves the
                // slider, the time label and the cover as they were.
                if (position == -2 && viewHolder != null) {
                    if (durationMs >= 0) {
                        viewHolder.getNiftySlider().setValueTo(durationMs);
                        viewHolder.getTvTime().setText(TimeUtils.millisecondToMinute(durationMs));
                        viewHolder.showCover(false);
                    }
                }
            }

            @Override
            public void onCompletion(int index) {
                Log.i(TAG, "===onCompletion===" + index);
                // Opens the next episode only while the finished one is not the last (index below
                // maxIndex, which getRecommend sets to the episode count). On the last episode the
                // feed stays on the completed item, and a tap on play restarts it through
                // onPlayChange.
                if (mDataList.get(index).getIndex() < mDataList.get(index).getMaxIndex()) {
                    jumpNextVideo(index);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.i(TAG, "===onError===");
            }

            @Override
            public void showLastCover(int index) {
                Log.i(TAG, "===showLastCover===" + index);
                PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(index);
                if (viewHolder != null) {
                    viewHolder.showCover(true);
                }
            }

            @Override
            public void onPageSelect(int index) {
                Log.i(TAG, "===onPageSelect===" + index);
            }
        });
        manager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Runs once the layout manager has laid out its pages. The selected holder's
                // surface is bound and playback starts only if the adapter has already reported a
                // surface; otherwise onSurfaceCreate binds it later.
                PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                if (mSurface != null && holder != null) {
                    controller.setSurface(holder.getSurface());
                    controller.onPageSelected(mSelectedPosition, isResume);
                    holder.showAdv();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Set before the controller switches sources, so the pause that the switch causes
                // is not shown as a user pause.
                mIsSelect = true;
                mSelectedPosition = position;
                PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
                if (holder != null) {
                    controller.onPageSelected(mSelectedPosition, holder.getSurface());
                    holder.showAdv();
                    // Refreshes the heart from the item, since favourite notifications may have
                    // changed items that were off screen at the time.
                    holder.setFavorite(mDataList.get(mSelectedPosition).isFavorite());
                }
                // Only the selected item's detail is requested here. Its neighbours are fetched
                // through juedgeLoadMore once this request succeeds. While a chain is under way
                // none starts here: its next step fetches whatever is selected by then.
                if (!mIsLoadDetail) {
                    mIsLoadDetail = true;
                    getRecommend(mSelectedPosition);
                }
                // Example with one page of 30 items: selecting position 28 (30 - 2) requests page
                // 2. mIsLoadMore stays false until that request ends, so selecting 29 meanwhile
                // requests nothing.
                if (mSelectedPosition >= mDataList.size() - 2 && mIsLoadMore) {//显示到倒数第二个可以预加载下一页
                    page++;
                    getList();
                }
            }

            @Override
            public void onPageScrollTo(int position) {
            }

            @Override
            public void onPageRelease(int position) {
            }

            @Override
            public void onPageHideHalf(int i) {
            }

            @Override
            public void onPageShow(int i) {
            }

            @Override
            public int onSelectedPosition() {
                return mSelectedPosition;
            }
        });
        mAdapter.setmClickListener(new PlayerAdapter.OnClikListener() {
            @Override
            public void onSurfaceCreate(int position, Surface surface) {
                // Items that are not selected also create surfaces as they are laid out, so the
                // controller only takes a surface that belongs to the selected position.
                mSurface = surface;
                if (position == mSelectedPosition) {
                    controller.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceDestroyed(int position) {
            }

            @Override
            public void onSeek(int position, long value) {
                // The position goes with the value so the controller seeks the source of that
                // item.
                controller.seek(position, value);
            }

            @Override
            public void onSpeed(float speed) {
                controller.setSpeed(speed);
            }

            @Override
            public void onPlayChange() {
                // When the last reported state was completion, the selected item is sought back to 0 and
                // toggled once, which starts it again.
                if (newState == IPlayer.completion) {
                    controller.seek(mSelectedPosition, 0);
                    controller.onPlayStateChange();
                    return;
                }
                controller.onPlayStateChange();
            }

            @Override
            public void onCollect(int position) {
                // collect toggles the item locally before its request returns and toggles it back
                // if the request fails.
                collect(position);
            }

            @Override
            public void onShare(int position) {
                // The position is not passed on; getInviteInfo shares whatever item is selected
                // when its response arrives.
                share();
            }

            @Override
            public void onShowEpisodes(int position) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("playletId", mDataList.get(position).getEpisodeId());
                // Episode indexes from getRecommend are one-based (lastPlayIndex picks
                // episodes[lastPlayIndex - 1]). An item on episode 3 therefore opens
                // PlayerActivity at position 2, the same episode.
                intent.putExtra("mSelectedPosition", mDataList.get(position).getIndex() - 1);
                intent.putExtra("isFromHome", true);

                intent.putExtra("showBar", true);

                startActivity(intent);
            }

            @Override
            public void onShowVipOrPoints(int position, boolean isVip) {
                if (isVip) {
                    startActivity(VipActivity.class);
                } else {
                    // The dialog receives the whole mData plus the position, so mData.episodes
                    // must match mDataList here, and mData takes this drama's title.
                    mData.setTitle(mDataList.get(position).getTitle());
                    usePointsDialog = new UsePointsDialog(getActivity(), mData, position);
                    usePointsDialog.setListener(new UsePointsDialog.UsePointsDialogListener() {
                        @Override
                        public void onBuy() {
                            // Blocks page selections from starting a chain while the purchase
                            // runs. buyEpisode clears the flag on failure; on success it continues
                            // the chain through getRecommend.
                            mIsLoadDetail = true;
                            buyEpisode(position);
                            usePointsDialog.dismiss();
                        }
                    });
                    usePointsDialog.show();
                }
            }

            @Override
            public void onShowAdv(int position) {
            }

            @Override
            public void onNext(int index) {
                jumpNextVideo(index);
            }
        });
        // First page. Its response selects position 0 and starts the detail chain.
        getList();

        // Another screen reports a new URL and episode for the selected item. They are applied to
        // a Gson round-trip copy of that item, so the previously submitted list keeps its old
        // values and the adapter can compare the two lists.
        changeUrlCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int i) {
                // The callback may arrive on another thread and after the fragment has left its
                // activity; the check drops it in that case, and the work runs on the UI thread.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        // The payload must be an EpisodesBean, and mSelectedPosition must be a
                        // valid index when this runs.
                        EpisodeListData.DataBean.EpisodesBean episodesBean = (EpisodeListData.DataBean.EpisodesBean) data;
                        Gson gson = new Gson();
                        EpisodeListData.DataBean.EpisodesBean updated = gson.fromJson(gson.toJson(mDataList.get(mSelectedPosition)), EpisodeListData.DataBean.EpisodesBean.class);
                        updated.setUrl(episodesBean.getUrl());
                        updated.setRequestId(episodesBean.getRequestId());
                        updated.setLock(episodesBean.isLock());
                        updated.setPlayMode(episodesBean.getPlayMode());
                        updated.setPoints(episodesBean.getPoints());
                        updated.setIndex(episodesBean.getIndex());
                        updated.setId(episodesBean.getId());
                        List<EpisodeListData.DataBean.EpisodesBean> list = new ArrayList();
                        list.addAll(mDataList);
                        list.set(mSelectedPosition, updated);
                        mAdapter.submitList(list);
                        mDataList = list;
                        mData.setEpisodes(mDataList);

                        // The controller gets the new source at the same position and restarts
                        // that page with it.
                        controller.addSource(updated, mSelectedPosition);
                        controller.onPageSelected(mSelectedPosition, false);
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_CHANGE_URL", changeUrlCallBack);
        // The payload is a list of drama ids; i == 0 marks them not favourite and any other value
        // marks them favourite. The state check before each change stops a repeated notification
        // from changing the count twice. collect's own notification arrives after setCollect has
        // already toggled the item, so it changes nothing here.
        favoriteCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int i) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        List<Integer> list = (List<Integer>) data;
                        for (int j = 0; j < list.size(); j++) {
                            for (int k = 0; k < mDataList.size(); k++) {
                                if (list.get(j) == mDataList.get(k).getEpisodeId()) {
                                    if (i == 0) {
                                        if (mDataList.get(k).isFavorite()) {
                                            mDataList.get(k).setFavorite(false);
                                            mDataList.get(k).setFavoriteNum(mDataList.get(k).getFavoriteNum() - 1);
                                        }

                                    } else {
                                        if (!mDataList.get(k).isFavorite()) {
                                            mDataList.get(k).setFavorite(true);
                                            mDataList.get(k).setFavoriteNum(mDataList.get(k).getFavoriteNum() + 1);
                                        }
                                    }
                                    // Only laid-out holders are updated here. Others pick up the
                                    // flag when they are next selected, in onPageSelected.
                                    PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(k);
                                    if (mSurface != null && holder != null) {
                                        holder.setFavorite(mDataList.get(k).isFavorite());
                                    }
                                }
                            }
                        }

                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        // Another screen asks for a reload; the feed starts again from page 1, and that response
        // resets the selection to 0.
        refreshCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int i) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        page = 1;
                        getList();
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_REFRESH", refreshCallBack);

        // The banner is requested at most once a day. getAdData stores the show time only when a
        // banner is actually shown, so a day without a usable banner asks again on the next start.
        if (!TimeUtils.isToday(GlobalConfig.getInstance().getShowAdTime(getActivity()))) {//判断时间
            getAdData();
        }
        // The version check runs on every start, independent of the banner.
        getVerisonData();
    }

    /**
     * The option picked in the dialog is passed as an id to getInviteInfo: 2 copies the link, 0
     * shares to a WeChat chat, and any other value shares to WeChat Moments.
     */
    private void share() {
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onClick(int id) {
                getInviteInfo(id);
            }
        });
        shareDialog.show();
    }

    //跳转一下集
    private void jumpNextVideo(int index) {//自动跳转
        // Both autoplay on completion and the adapter's next action come here. The extras mirror
        // onShowEpisodes, but they point one episode further on.
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("playletId", mDataList.get(index).getEpisodeId());
        // The one-based index used as a zero-based position is the next episode. Example: index 3
        // of 10 passes 3, which is episode 4. When index equals maxIndex it passes index - 1, the
        // same episode, so the last one never points past the end.
        intent.putExtra("mSelectedPosition", mDataList.get(index).getIndex() == mDataList.get(index).getMaxIndex() ? mDataList.get(index).getIndex() - 1 : mDataList.get(index).getIndex());
        intent.putExtra("isFromHome", true);
        startActivity(intent);
    }

    private void scroll(int position) {//跟滑动其实一样 //位置差距越大，加载速度越快
        if (Math.abs(position - mSelectedPosition) < 2) {
            rvData.smoothScrollToPosition(position);
        } else {
            rvData.scrollToPosition(position);
        }
        mSelectedPosition = position;
        if (controller.getmSurface() != null) {
            controller.onPageSelected(mSelectedPosition);
        }
        if (!mIsLoadDetail) {//优化快速滑动接口请求
            mIsLoadDetail = true;
            getRecommend(mSelectedPosition);
        }
        PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
        if (mSurface != null && holder != null) {
            controller.setSurface(holder.getSurface());
            holder.showAdv();
        }
    }

    /**
     * Loads the current page into mDataList: page 1 replaces the feed and later pages are
     * appended. A successful response then starts the detail chain for the selected item.
     */
    private void getList() {
        // Cleared at the start so onPageSelected does not request another page while this one is
        // pending.
        mIsLoadMore = false;
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/search", "?categoryId=-2&page=" + page + "&limit=30", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mIsLoadMore = true;
                // A failed next page is asked for again when the end is next reached.
                if (page > 1) {
                    page--;
                }
                // The no-network view appears only when nothing has loaded yet and the network is
                // reported lost; an already loaded feed stays in place.
                if (mDataList.size() == 0 && NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                    llNonet.setVisibility(View.VISIBLE);
                }
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                // Any response means the server was reached, so the no-network view is hidden even
                // when the code is not 0.
                llNonet.setVisibility(View.GONE);
                finishRefresh();
                TheaterItemData data = new Gson().fromJson(response, TheaterItemData.class);
                if (data.getCode() == 0) {
                    List<EpisodeListData.DataBean.EpisodesBean> list = new ArrayList<>();
                    for (int i = 0; i < data.getData().getList().size(); i++) {
                        TheaterItemData.DataBean.ListBean listBean = data.getData().getList().get(i);
                        // Items built here hold only the list fields. URL, episode id, index,
                        // lock, price and play mode stay unset until getRecommend fills them in,
                        // so every item starts without a URL.
                        EpisodeListData.DataBean.EpisodesBean bean = new EpisodeListData.DataBean.EpisodesBean();
                        bean.setCoverPath(listBean.getCoverPath());
                        bean.setEpisodeId(listBean.getId());
                        bean.setFavorite(listBean.isFavorite());
                        bean.setFavoriteNum(listBean.getFavoriteNum());
                        bean.setStatus(listBean.getStatus());
                        bean.setTitle(listBean.getTitle());
                        list.add(bean);
                    }
                    if (page != 1) {//不做处理，默认会滑到下一页
                        // Existing items keep their positions, so the current selection and
                        // playback continue uninterrupted.
                        list.addAll(0, mDataList);
                    }
                    mAdapter.submitList(list);
                    // mDataList may be the list submitted before (getRecommend submits it), which
                    // the adapter still diffs against, so it is refilled as a new list.
                    mDataList = new ArrayList<>();
                    if (page == 1) {
                        // On page 1 the selection goes back to the top. A refresh while deep in
                        // the feed therefore lands on position 0.
                        mSelectedPosition = 0;
                        rvData.scrollToPosition(mSelectedPosition);
                    }
                    mDataList.addAll(list);
                    mData.setEpisodes(mDataList);
                    // Set even if a chain is already running, so this response always starts
                    // fetching the selected item.
                    mIsLoadDetail = true;
                    getRecommend(mSelectedPosition);
                } else if (page > 1) {
                    page--;
                }
                mIsLoadMore = true;

            }
        });
    }

    //获取剧名详情
    private void getRecommend(int currentPagePosition) {
        // Each step of a fetch chain comes here; where the chain ends the flag is cleared, so the
        // next page selection can start a new one.
        // Returns when the position is past the loaded items, for example on an empty list, or
        // when the fragment has left its activity (the tabs reload for a switched account).
        if (getActivity() == null || mData == null || mDataList.size() <= currentPagePosition) {
            mIsLoadDetail = false;
            return;
        }

        // The selected item already has a URL, so only the neighbours remain. Items that are not
        // selected and already have a URL never reach this point, because juedgeLoadMore picks
        // only items without one.
        if (currentPagePosition == mSelectedPosition && !TextUtils.isEmpty(mData.getEpisodes().get(currentPagePosition).getUrl())) {
            juedgeLoadMore();
            return;
        }
        //如果是自动解锁的，未购买的，就直接购买了
        String userInfo = GlobalConfig.getInstance().getUserInfo(getActivity());
        LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
        // The episode is bought without asking only when all of these hold: it has no URL, it is
        // locked, its play mode is above 0, the stored user has auto-unlock on, no VIP expiry time
        // is stored, and the stored points cover its price. Example: 100 points and a price of 60
        // buys it; 50 points falls through to a plain fetch.
        if (TextUtils.isEmpty(mData.getEpisodes().get(currentPagePosition).getUrl()) && mData.getEpisodes().get(currentPagePosition).isLock() && mData.getEpisodes().get(currentPagePosition).getPlayMode() > 0 && loginPhoneData.getData().getUserInfo().isAutoUnlockEpisode() && TextUtils.isEmpty(loginPhoneData.getData().getUserInfo().getVipExpiredTime()) && loginPhoneData.getData().getUserInfo().getPoints() >= mData.getEpisodes().get(currentPagePosition).getPoints()) {
            buyEpisode(currentPagePosition);
            return;
        }
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/recommend/episode", "?playletId=" + mDataList.get(currentPagePosition).getEpisodeId(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                RecommendEpisodeData data = new Gson().fromJson(response, RecommendEpisodeData.class);
                if (data.getCode() == 0) {
                    // The response's url field is itself a JSON document. It is parsed again, and
                    // the first play info's URL is used.
                    EpisodeUrlData urlData = new Gson().fromJson(data.getData().getUrl(), EpisodeUrlData.class);

                    Gson gson = new Gson();
                    // A Gson round-trip copy, so the item in the list the adapter already holds is
                    // left unchanged.
                    EpisodeListData.DataBean.EpisodesBean episodesBean = gson.fromJson(gson.toJson(mDataList.get(currentPagePosition)), EpisodeListData.DataBean.EpisodesBean.class);
                    // lastPlayIndex is one-based, so 1 selects episodes[0]; it must lie between 1
                    // and the episode count.
                    EpisodeListData.DataBean.EpisodesBean bean = data.getData().getEpisodes().get(data.getData().getLastPlayIndex() - 1);
                    episodesBean.setUrl(urlData.getPlayInfoList().getPlayInfo().get(0).getPlayURL());
                    episodesBean.setRequestId(urlData.getRequestId());
                    episodesBean.setIndex(data.getData().getLastPlayIndex());
                    episodesBean.setId(bean.getId());
                    episodesBean.setLock(bean.isLock());
                    episodesBean.setCoverPath(bean.getCoverPath());
                    episodesBean.setPlayMode(bean.getPlayMode());
                    episodesBean.setPoints(bean.getPoints());
                    // maxIndex is the drama's episode count, which onCompletion and jumpNextVideo
                    // compare the one-based index against.
                    episodesBean.setMaxIndex(data.getData().getEpisodes().size());
                    List<EpisodeListData.DataBean.EpisodesBean> list = new ArrayList();
                    list.addAll(mDataList);
                    list.set(currentPagePosition, episodesBean);
                    mAdapter.submitList(list);
                    mDataList = list;
                    mData.setEpisodes(mDataList);
                    // The source is registered for whichever position was fetched, but playback
                    // only restarts if that position is still selected and the controller already
                    // has a surface.
                    controller.addSource(episodesBean, currentPagePosition);
                    if (currentPagePosition == mSelectedPosition && controller.getmSurface() != null) {
                        controller.onPageSelected(currentPagePosition, isResume);
                    }
                    // Each successful fetch goes on from whatever is selected now: its own URL
                    // first if the selection moved on to an item without one, then through
                    // juedgeLoadMore a neighbour. The chain stops once both neighbours have URLs
                    // or the previous one is locked, or a request fails.
                    getRecommend(mSelectedPosition);
                } else {
                    // A non-zero code ends the chain; the next page selection starts a new one.
                    mIsLoadDetail = false;
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mIsLoadDetail = false;
            }
        });
    }

    /**
     * Toggles the favourite at once and sends the request. An error or a non-zero code toggles it
     * back. On success other screens are told the new state: 1 when it is now a favourite, 0 when
     * not.
     */
    private void collect(int index) {
        setCollect(index);
        HttpUtls.getInstance().postForToken(getActivity(), "server/playlet/favorite", "{\n" + "  \"playletId\": " + mDataList.get(index).getEpisodeId() + ",\n" + "  \"episodeId\": 0\n" + "}", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                setCollect(index);
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG + "getCode", response);
                ResultData data = new Gson().fromJson(response, ResultData.class);
                if (data.getCode() != 0) {
                    setCollect(index);
                } else {
                    List<Integer> list = new ArrayList<>();
                    list.add(mDataList.get(index).getEpisodeId());
                    NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", list, mDataList.get(index).isFavorite() ? 1 : 0);
                }

            }
        });
    }

    public void setCollect(int i) {
        // The count is derived from the flag before it flips, so this line must stay ahead of the
        // toggle. Item i is the one tapped, also when a failed request rolls it back after the
        // user has swiped on.
        mDataList.get(i).setFavoriteNum(mDataList.get(i).isFavorite() ? mDataList.get(i).getFavoriteNum() - 1 : mDataList.get(i).getFavoriteNum() + 1);
        mDataList.get(i).setFavorite(!mDataList.get(i).isFavorite());
        mAdapter.setFavorite(mDataList.get(i).isFavorite());
        mAdapter.setFavorite(mDataList.get(i).getFavoriteNum());
        mData.setEpisodes(mDataList);
        PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(i);
        if (holder != null) {
            holder.setFavorite(mDataList.get(i).isFavorite());
        }
    }

    /**
     * The body uses the episode id that getRecommend stored in the item, so an item must have been
     * fetched before it can be bought.
     */
    private void buyEpisode(int position) {
        HttpUtls.getInstance().postForToken(getActivity(), "server/playlet/episode/buy", "{\n" + "  \"playletId\": " + mDataList.get(position).getEpisodeId() + ",\n" + "  \"episodeId\": " + mData.getEpisodes().get(position).getId() + "\n" + "}", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mIsLoadDetail = false;
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                ResultData data = new Gson().fromJson(response, ResultData.class);
                if (data.getCode() == 0) {
                    String userInfo = GlobalConfig.getInstance().getUserInfo(getActivity());
                    LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
                    // The stored user's points are lowered by the price and written back, so later
                    // auto-buy checks see the new balance. Example: 100 points and a price of 30
                    // leaves 70.
                    loginPhoneData.getData().getUserInfo().setPoints(loginPhoneData.getData().getUserInfo().getPoints() - mData.getEpisodes().get(position).getPoints());
                    GlobalConfig.getInstance().setUserInfo(getActivity(), new Gson().toJson(loginPhoneData));
                    // Unlocking before the refetch keeps getRecommend's auto-buy branch from
                    // buying the same episode again.
                    mData.getEpisodes().get(position).setLock(false);
                    getRecommend(position);
                } else {
                    mIsLoadDetail = false;
                }

            }
        });
    }


    /**
     * Picks one neighbour of the selection without a URL. The previous item is tried first and
     * must also be unlocked; the next item only needs to lack a URL. When neither qualifies, the
     * chain ends. Example: selection 5, item 4 filled, item 6 empty, so item 6 is fetched.
     */
    private void juedgeLoadMore() {//如果没有url就加载
        boolean hasPrev = false;//前一道
        boolean hasNext = false;//后一道

        // Position 0 has no previous item and the last position has no next item, so each side is
        // checked only within the list.
        if (mSelectedPosition > 0) {
            hasPrev = !mDataList.get(mSelectedPosition - 1).isLock() && TextUtils.isEmpty(mDataList.get(mSelectedPosition - 1).getUrl());
        }
        if (mSelectedPosition < mDataList.size() - 1) {
            hasNext = TextUtils.isEmpty(mDataList.get(mSelectedPosition + 1).getUrl());
        }
        if (hasPrev) {
            getRecommend(mSelectedPosition - 1);
        } else if (hasNext) {
            getRecommend(mSelectedPosition + 1);
        } else {
            mIsLoadDetail = false;
        }
    }

    private void upDuration() {
        // Reports only when not inside the debounce window, the feed has items, the selected
        // episode is unlocked and playback is allowed.
        if (!isUpDuration && mDataList.size() > 0 && !mDataList.get(mSelectedPosition).isLock() && isResume) {//解锁才进行上报
            Log.i(TAG, "==upDuration11==>");
            isUpDuration = true;
            EpisodeViewsBean episodeViewsBean = new EpisodeViewsBean();
            episodeViewsBean.setPlayTime(controller.getPlayPosition());
            episodeViewsBean.setPlayletId(mDataList.get(mSelectedPosition).getEpisodeId());
            episodeViewsBean.setEpisodeId(mDataList.get(mSelectedPosition).getId());
            // The drama's id is kept for the watch-list notification that a successful response
            // sends.
            List<Integer> ids = new ArrayList<>();
            ids.add(mDataList.get(mSelectedPosition).getEpisodeId());
            HttpUtls.getInstance().postForToken(getActivity(), "server/playlet/history/add", new Gson().toJson(episodeViewsBean), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    KLog.e(TAG, response);
                    AddHistoryResultData data = new Gson().fromJson(response, AddHistoryResultData.class);
                    // true: this first watch put the drama on the watch list. The feed's own
                    // listener and the other screens follow, as they do for the player.
                    if (data.getCode() == 0 && data.isData()) {
                        NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", ids, 1);
                    }
                }
            });

            //延迟后重置上报状态
            rvData.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isUpDuration = false;
                }
            }, upDurationTime);
        }
    }

    /**
     * 停止刷新
     */
    private void finishRefresh() {
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing)
            refreshLayout.finishRefresh();
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading)
            refreshLayout.finishLoadMore();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        isResume = !hidden;
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (controller != null && mainActivity.getHomeIndex() == 1) {
            if (hidden) {
                controller.pausePlay();
            } else {
                // The secure flag is set on the window again each time the feed is shown.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                controller.resumePlay();
            }
            upDuration();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.pausePlay();
        upDuration();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotifyCenter.instance.removeListen("NTF_CHANGE_URL", changeUrlCallBack);
        NotifyCenter.instance.removeListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        NotifyCenter.instance.removeListen("NTF_REFRESH", refreshCallBack);
        controller.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not behind another tab, nor under the banner or the update prompt.
        isResume = !hidden && (adDialog == null || !adDialog.isShowing()) && (upDataDialog == null || !upDataDialog.isShowing());
        if (controller != null) {
            if (!isResume) {
                controller.pausePlay();
            } else {
                controller.resumePlay();
            }
        }
        // rvData is null before initView has run, so the banner refresh is skipped then.
        if (rvData != null) {
            PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) rvData.findViewHolderForAdapterPosition(mSelectedPosition);
            if (holder != null ) {
                holder.showAdv();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        if (controller != null) {
            controller.pausePlay();
        }
    }

    //获取广告
    private void getAdData() {
        HttpUtls.getInstance().getForToken(getActivity(), "server/user/banner/1", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                AdBean data = new Gson().fromJson(response, AdBean.class);
                // A fragment that has left its activity (the tabs reload for a switched account)
                // shows nothing.
                if (getActivity() != null && data.getCode() == 0 && data.getData() != null && !TextUtils.isEmpty(data.getData().getJumpUrl())) {
                    isResume = false;
                    if (controller != null) {
                        controller.pausePlay();
                    }
                    adDialog = new AdDialog(getActivity(), data.getData());
                    adDialog.show();
                    rvData.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The timer checks isShowing, so a banner the user already closed is
                            // not dismissed a second time.
                            if (adDialog.isShowing()) {
                                adDialog.dismiss();
                            }
                        }
                    }, 5000);
                    GlobalConfig.getInstance().setShowAdTime(getActivity());
                    adDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Playback resumes only if the update dialog is not also open; that
                            // dialog's own listeners resume it when it closes, so playback returns
                            // after whichever of the two closes last.
                            if (upDataDialog == null || !upDataDialog.isShowing()) {
                                adClose();
                            }
                        }
                    });
                    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (upDataDialog == null || !upDataDialog.isShowing()) {
                                adClose();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Allows playback again and restarts the selected page in the controller. Both dialogs' cancel
     * and dismiss listeners call it.
     */
    private void adClose() {
        isResume = true;
        if (controller != null) {
            controller.onPageSelected(mSelectedPosition);
        }
    }

    /**
     * Asks the server for the version record, sending the local version name.
     */
    private void getVerisonData() {
        HttpUtls.getInstance().getForToken(getActivity(), "server/sys/version", "?version=" + VersionUtils.getLocalVersionName(getActivity()), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                VersionData data = new Gson().fromJson(response, VersionData.class);
                // The update dialog appears whenever the server version string differs from the
                // local version name, not only when it is newer. A fragment that has left its
                // activity shows nothing.
                if (getActivity() != null && data.getCode() == 0 && data.getData() != null && !TextUtils.isEmpty(data.getData().getVersion()) && !VersionUtils.getLocalVersionName(getActivity()).equals(data.getData().getVersion())) {
                    isResume = false;
                    if (controller != null) {
                        controller.pausePlay();
                    }
                    upDataDialog = new UpDataDialog(getActivity(), data);
                    upDataDialog.show();
                    upDataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (adDialog == null || !adDialog.isShowing()) {
                                adClose();
                            }
                        }
                    });
                    upDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (adDialog == null || !adDialog.isShowing()) {
                                adClose();
                            }
                        }
                    });
                }
            }
        });
    }

    //邀请
    private void getInviteInfo(int pos) {
        HttpUtls.getInstance().getForToken(getActivity(), "server/invite/info", "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("获取分享链接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);
                InviteData data = new Gson().fromJson(response, InviteData.class);
                if (data.getCode() == 0) {
                    String str = data.getData().getPlayletShareUrl() + "&playletId=" + mDataList.get(mSelectedPosition).getEpisodeId();
                    if (pos == 2) {//复制
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (!TextUtils.isEmpty(str)) {
                            ClipData mClipData = ClipData.newPlainText("Label", str);
                            cm.setPrimaryClip(mClipData);
                            ToastUtil.showToast("邀请码已复制到粘贴板");
                        }
                    } else if (pos == 0) {
                        ((MainActivity) getActivity()).shareToWx(SendMessageToWX.Req.WXSceneSession, "我正在看《" + mDataList.get(mSelectedPosition).getTitle() + "》，你也快来看吧", mDataList.get(mSelectedPosition).getCoverPath(), str);
                    } else {
                        ((MainActivity) getActivity()).shareToWx(SendMessageToWX.Req.WXSceneTimeline, "我正在看《" + mDataList.get(mSelectedPosition).getTitle() + "》，你也快来看吧", mDataList.get(mSelectedPosition).getCoverPath(), str);
                    }
                }
            }
        });
    }
}
