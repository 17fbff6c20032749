/*
 * Shows one category's playlets as a featured item, a grid of up to nine and a paged list below
 * it, loaded from the server's search endpoint twenty at a time by getData. initView binds the
 * views. initData builds the adapters, sends the first request and registers two NotifyCenter
 * listeners, which onDestroy removes. initListener wires clicks, pull-to-refresh and load-more.
 * Each response is split into dataBean, favoriteData and mData. collect posts a favorite toggle
 * and, on success, updates the local copy and broadcasts NTF_CHANGE_FAVORITE so that every
 * listener, this one included, can adjust its lists. page is shared state: refresh resets it to 1
 * and load-more raises it.
 */
package com.renvalor.jyyl.ui_theater.item;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnono.lib.base.bean.ResultData;
import com.velnono.lib.base.bean.TheaterItemData;
import com.velnono.lib.base.klog.KLog;
import com.velnono.lib.base.manager.WrapGridLayoutManager;
import com.velnono.lib.base.manager.WrapLinearLayoutManager;
import com.velnono.lib.base.utils.CalculateUtils;
import com.velnono.lib.base.utils.NetworkUtil;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.view.BaseFragment;
import com.velnono.lib.base.widget.NoDataView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.EveryoneFavoriteAdapter;
import com.renvalor.jyyl.adapter.TheaterItemAdapter;
import com.renvalor.jyyl.player.PlayerActivity;
import com.renvalor.jyyl.utils.HttpUtls;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * initListener uses itemAdapter and favoriteAdapter, which initData creates, so initData must run
 * before initListener.
 */
public class TheaterHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 1-based page that getData asks for, so it must hold the intended value before each getData
     * call.
     */
    private int page = 1;

    /**
     * Sent with every search; initData replaces it with the "id" argument, or -1 when that
     * argument is absent.
     */
    private int categoryId = 1;

    private RecyclerView rvData;

    private ImageView ivRecommend;

    private SmartRefreshLayout refreshLayout;

    private TheaterItemAdapter itemAdapter;

    /**
     * List rows below the grid, without the featured item or the grid items; each update replaces
     * it with a new list rather than changing it in place.
     */
    private List<TheaterItemData.DataBean.ListBean> mData;

    /**
     * Up to nine grid items, taken from the front of the loaded data before any rows go to mData.
     */
    private List<TheaterItemData.DataBean.ListBean> favoriteData;

    private TextView tvName, tvViews, tvTip, tvContent;

    private LinearLayout llRecommend, llPlayer, llEpisodes;

    private RecyclerView rvFavorite;

    private EveryoneFavoriteAdapter favoriteAdapter;

    /**
     * Both callbacks are kept in fields so onDestroy can remove the same instances that initData
     * registered.
     */
    private NotifyCenter.CallBack refreshCallBack;

    /**
     * Featured playlet, the first item of page 1; setNoData shows the empty view while it is null.
     */
    private TheaterItemData.DataBean.ListBean dataBean;

    private NotifyCenter.CallBack favoriteCallBack;

    private ImageView ivFavorite;

    private TextView tvFavorite;

    private NoDataView vNodata;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        llRecommend = view.findViewById(R.id.ll_recommend);
        ivRecommend = view.findViewById(R.id.iv_recommend);
        tvName = view.findViewById(R.id.tv_name);
        tvViews = view.findViewById(R.id.tv_views);
        tvTip = view.findViewById(R.id.tv_tip);
        tvContent = view.findViewById(R.id.tv_content);
        llPlayer = view.findViewById(R.id.ll_player);
        llEpisodes = view.findViewById(R.id.ll_episodes);
        rvData = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rvFavorite = view.findViewById(R.id.rv_favorite);
        ivFavorite = view.findViewById(R.id.iv_favorite);
        tvFavorite = view.findViewById(R.id.tv_favorite);
        vNodata = view.findViewById(R.id.v_nodata);
        ViewUtils.setCornerRadiusShape(llRecommend, 0x0d858c9f, getResources().getDimension(R.dimen.dp_6));
        ViewUtils.setCornerRadiusShape(llPlayer, Color.WHITE, getResources().getDimension(R.dimen.dp_35));
        ViewUtils.setCornerRadiusShape(llEpisodes, Color.WHITE, getResources().getDimension(R.dimen.dp_35));
        ViewUtils.setCornerRadiusShape(tvViews, 0x0fed931e, getResources().getDimension(R.dimen.dp_4), (int) getResources().getDimension(R.dimen.dp_1), 0x33ed931e);
    }

    @Override
    protected void initData() {
        categoryId = getArguments().getInt("id", -1);
        mData = new ArrayList<>();
        // The adapter starts with the same empty list as mData; later data reaches it only through
        // submitList.
        itemAdapter = new TheaterItemAdapter(getActivity(), mData);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        rvData.setLayoutManager(layoutManager);
        rvData.setAdapter(itemAdapter);
        favoriteData = new ArrayList<>();
        favoriteAdapter = new EveryoneFavoriteAdapter(getActivity());
        // Three columns, so a full grid of nine items shows three rows.
        WrapGridLayoutManager gridLayoutManager = new WrapGridLayoutManager(getActivity(), 3);
        rvFavorite.setLayoutManager(gridLayoutManager);
        rvFavorite.setAdapter(favoriteAdapter);
        // The first request goes out before the two listeners below are registered.
        getData();
        // For NTF_CHANGE_FAVORITE the data is a list of playlet ids and type is the new state: 0
        // means unfavorited and anything else means favorited. Counts move by one per matching
        // item whose flag differs: this fragment also hears its own broadcast, sent after collect()
        // has already changed the item.
        favoriteCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int type) {
                // Work is posted to the UI thread and skipped once the activity is gone or
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        List<Integer> playletIds = (List<Integer>) data;
                        // The featured item is changed in place and redrawn with setData instead
                        // of going through an adapter.
                        if (dataBean != null) {
                            // Example: with favoriteNum 10 and isFavorite false, a broadcast of
                            // type 1 sets true and 11; a second identical broadcast then changes
                            // nothing, because the flag already matches.
                            if (playletIds.contains(dataBean.getId()) && dataBean.isFavorite() != (type != 0)) {
                                if (type == 0) {
                                    dataBean.setFavorite(false);
                                    dataBean.setFavoriteNum(dataBean.getFavoriteNum() - 1);
                                } else {
                                    dataBean.setFavorite(true);
                                    dataBean.setFavoriteNum(dataBean.getFavoriteNum() + 1);
                                }
                                setData();
                            }
                        }
                        Gson gson = new Gson();
                        boolean isNeedRefreshRecommend = false;
                        boolean isNeedRefreshCommon = false;
                        // Work on deep copies so the adapters see new lists
                        List<TheaterItemData.DataBean.ListBean> favoriteList = gson.fromJson(gson.toJson(favoriteData),
                                new TypeToken<List<TheaterItemData.DataBean.ListBean>>() {
                                }.getType());
                        List<TheaterItemData.DataBean.ListBean> listBeans = gson.fromJson(gson.toJson(mData),
                                new TypeToken<List<TheaterItemData.DataBean.ListBean>>() {
                                }.getType());
                        // Each id is checked against every item of both copies; a duplicate id
                        // still moves a count only once, since the flag matches after the first
                        // change.
                        for (int i = 0; i < playletIds.size(); i++) {
                            for (TheaterItemData.DataBean.ListBean listBean : favoriteList) {
                                if (listBean.getId() == playletIds.get(i) && listBean.isFavorite() != (type != 0)) {
                                    if (type == 0) {
                                        listBean.setFavorite(false);
                                        listBean.setFavoriteNum(listBean.getFavoriteNum() - 1);
                                    } else {
                                        listBean.setFavorite(true);
                                        listBean.setFavoriteNum(listBean.getFavoriteNum() + 1);
                                    }
                                    isNeedRefreshRecommend = true;
                                }
                            }
                            for (TheaterItemData.DataBean.ListBean listBean : listBeans) {
                                if (listBean.getId() == playletIds.get(i) && listBean.isFavorite() != (type != 0)) {
                                    if (type == 0) {
                                        listBean.setFavorite(false);
                                        listBean.setFavoriteNum(listBean.getFavoriteNum() - 1);
                                    } else {
                                        listBean.setFavorite(true);
                                        listBean.setFavoriteNum(listBean.getFavoriteNum() + 1);
                                    }
                                    isNeedRefreshCommon = true;
                                }
                            }
                        }
                        // A list is handed to its adapter and stored only if something in it
                        // changed, so an unrelated broadcast leaves both adapters untouched.
                        if (isNeedRefreshRecommend) {
                            favoriteAdapter.submitList(favoriteList);
                            favoriteData = favoriteList;
                        }
                        if (isNeedRefreshCommon) {
                            itemAdapter.submitList(listBeans);
                            mData = listBeans;
                        }
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        refreshCallBack = new NotifyCenter.CallBack() {
            @Override
            public void OnData(Object data, int type) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        // NTF_REFRESH ignores its data and type and always reloads from page 1.
                        page = 1;
                        getData();
                    });
                }
            }
        };
        NotifyCenter.instance.addListen("NTF_REFRESH", refreshCallBack);
    }

    @Override
    protected void initListener() {
        ivRecommend.setOnClickListener(this);
        llPlayer.setOnClickListener(this);
        llEpisodes.setOnClickListener(this);
        itemAdapter.setOnItemClickListener(new TheaterItemAdapter.OnClikListener() {
            @Override
            public void onFavorite(int position) {
                // Type 1 makes collect use the list row at this position rather than the featured
                // item.
                collect(position, 1);
            }

            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // Position indexes mData, the list the adapter was last given.
                intent.putExtra("playletId", mData.get(position).getId());
                startActivity(intent);
            }
        });
        favoriteAdapter.setmClickListener(new EveryoneFavoriteAdapter.OnClikListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // Position indexes favoriteData, the list last submitted to the grid adapter.
                intent.putExtra("playletId", favoriteData.get(position).getId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts paging, so getData puts page 1's first item back as
                // the featured item.
                page = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; if the load-more fails, getData's onError lowers it
                // again.
                page++;
                getData();
            }
        });
    }

    private void finishRefresh() {
        // Each finish call is made only when the layout is in that state, so after a request not
        // started by a gesture, such as the first load, neither call happens.
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout != null && refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
        // This runs after every response and error, so the empty view follows dataBean each time.
        setNoData();
    }

    @Override
    public void onClick(View v) {
        // The click is dropped whenever SingleClickUtil.isFastClick returns false, and while no
        // featured playlet has loaded.
        if (!SingleClickUtil.isFastClick() || dataBean == null)
            return;
        // The cover image and the play button both open the player for the featured playlet.
        if (v.getId() == R.id.iv_recommend || v.getId() == R.id.ll_player) {
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("playletId", dataBean.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.ll_episodes) {
            // Position is ignored when type is 0; collect reads dataBean instead.
            collect(0, 0);
        }
    }

    private void collect(int position, int type) {
        // The JSON body is built by string concatenation; for playlet 42 it is {"playletId": 42,
        // "episodeId": 0}, with line breaks.
        HttpUtls.getInstance().postForToken(getActivity(), "server/playlet/favorite",
                "{\n" + "  \"playletId\": " + (type == 0 ? dataBean.getId() : mData.get(position).getId()) + ",\n" + "  \"episodeId\": 0\n" + "}",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        KLog.e(TAG + "getCode", response);
                        ResultData resultData = new Gson().fromJson(response, ResultData.class);
                        // Only code 0 changes local state; any other code leaves the favorite flag
                        // and count as they were.
                        if (resultData.getCode() == 0) {
                            if (type == 0) {
                                // The featured item is flipped in place and its views are set here
                                // directly, matching setData's favorite branch, instead of calling
                                // setData.
                                dataBean.setFavorite(!dataBean.isFavorite());
                                if (dataBean.isFavorite()) {
                                    tvFavorite.setText("已追");
                                    tvFavorite.setTextColor(0xff858c9f);
                                    ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes);
                                    tvViews.setVisibility(View.VISIBLE);
                                    dataBean.setFavoriteNum(dataBean.getFavoriteNum() + 1);
                                    tvViews.setText(CalculateUtils.getPeopleNum(dataBean.getFavoriteNum()) + "人在追");
                                } else {
                                    tvFavorite.setText("追剧");
                                    tvFavorite.setTextColor(0xff444444);
                                    ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes_on);
                                    dataBean.setFavoriteNum(dataBean.getFavoriteNum() - 1);
                                    // Unlike setData, which hides the count only at exactly 0,
                                    // this branch hides it at 0 or below.
                                    if (dataBean.getFavoriteNum() <= 0) {
                                        tvViews.setVisibility(View.INVISIBLE);
                                    } else {
                                        tvViews.setVisibility(View.VISIBLE);
                                        tvViews.setText(CalculateUtils.getPeopleNum(dataBean.getFavoriteNum()) + "人在追");
                                    }
                                }
                                List<Integer> playletIds = new ArrayList<>();
                                playletIds.add(dataBean.getId());
                                // The broadcast comes after the local change, so this fragment's
                                // own favoriteCallBack finds the flag already matching type and
                                // leaves the count alone.
                                NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", playletIds, dataBean.isFavorite() ? 1 : 0);
                            } else {
                                // A shallow copy of mData in which only the toggled row is
                                // replaced by a Gson deep copy, so the list the adapter held
                                // before keeps the old object and its values.
                                List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>();
                                listBeans.addAll(mData);
                                Gson gson = new Gson();
                                TheaterItemData.DataBean.ListBean listBean = gson.fromJson(gson.toJson(listBeans.get(position)), TheaterItemData.DataBean.ListBean.class);
                                listBeans.set(position, listBean);
                                listBeans.get(position).setFavorite(!listBeans.get(position).isFavorite());
                                // Example: a row with favoriteNum 5 that is not a favorite becomes
                                // a favorite with 6; the reverse goes from 5 to 4.
                                listBeans.get(position).setFavoriteNum(listBeans.get(position).isFavorite() ? listBeans.get(position).getFavoriteNum() + 1 : listBeans.get(position).getFavoriteNum() - 1);
                                itemAdapter.submitList(listBeans);
                                mData = listBeans;
                                List<Integer> playletIds = new ArrayList<>();
                                playletIds.add(mData.get(position).getId());
                                NotifyCenter.instance.notify("NTF_CHANGE_FAVORITE", playletIds, mData.get(position).isFavorite() ? 1 : 0);
                            }
                        }
                    }
                });
    }

    private void getData() {
        // Twenty items per page; for category 3, page 2, the query is
        // ?categoryId=3&page=2&limit=20.
        HttpUtls.getInstance().getForToken(getActivity(), "server/playlet/search", "?categoryId=" + categoryId + "&page=" + page + "&limit=20", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                KLog.e(TAG, response);

                // Lists stay unchanged unless the response code is 0 and the fragment is still
                // attached.
                TheaterItemData data = new Gson().fromJson(response, TheaterItemData.class);
                if (data.getCode() == 0 && getActivity() != null) {
                    List<TheaterItemData.DataBean.ListBean> listBeans = new ArrayList<>();
                    // Copied so that removing the featured item does not change the parsed
                    // response's own list.
                    listBeans.addAll(data.getData().getList());
                    // On the first page the first item is the featured playlet
                    if (page == 1 && data.getData().getList().size() > 0) {
                        // setData runs before the removal, and the featured item is kept out of
                        // both the grid and the list.
                        dataBean = listBeans.get(0);
                        setData();
                        listBeans.remove(0);
                    }
                    // Up to nine items fill the favorites grid, the rest go to the list
                    List<TheaterItemData.DataBean.ListBean> favoritesData = new ArrayList<>();
                    List<TheaterItemData.DataBean.ListBean> commonData = new ArrayList<>();
                    // Example: a first page of 20 items leaves 19 after the featured one; 9 go to
                    // the grid and 10 to the list. With only 5 items, 4 fill the grid and the list
                    // is empty.
                    if (page == 1) {
                        if (listBeans.size() > 9) {
                            commonData = listBeans.subList(9, listBeans.size());
                        }
                        favoritesData = listBeans.subList(0, listBeans.size() > 9 ? 9 : listBeans.size());
                    }
                    if (page > 1) {
                        // Example: with 6 items in the grid and 20 new rows, the first 3 complete
                        // the grid and the other 17 are appended after the existing mData.
                        if (favoriteData.size() < 9) {
                            commonData.addAll(mData);
                            if (listBeans.size() > 9 - favoriteData.size()) {
                                commonData.addAll(listBeans.subList(9 - favoriteData.size(), listBeans.size()));
                            }
                            favoritesData.addAll(favoriteData);
                            favoritesData.addAll(listBeans.subList(0, listBeans.size() > 9 - favoriteData.size() ? 9 - favoriteData.size() : listBeans.size()));
                        } else {
                            // Once the grid is full, every new row is appended to the list.
                            commonData.addAll(mData);
                            commonData.addAll(listBeans);
                        }
                    }
                    // On later pages favoritesData stays empty once the grid is full, so the grid
                    // is left as it is; on page 1 it is always replaced, with null when empty.
                    if (favoritesData.size() != 0 || page == 1) {
                        favoriteAdapter.submitList(favoritesData.size() == 0 ? null : favoritesData);
                        favoriteData = favoritesData;
                    }
                    // An empty list is handed to the adapter as null, while mData still becomes
                    // the empty list.
                    itemAdapter.submitList(commonData.size() == 0 ? null : commonData);
                    mData = commonData;
                }
                finishRefresh();
            }
        });
    }

    private void setNoData() {
        // Only dataBean decides the empty state, so the list and grid being empty alone do not
        // show it.
        if (dataBean == null) {
            vNodata.setVisibility(View.VISIBLE);
            // A lost network picks the no-network background; any other status shows the plain
            // no-data one.
            if (NetworkUtil.getInstance().getNetworkStatus() == NetworkUtil.NETWORK_STATUS.NS_LOST) {
                vNodata.setNoNetBackground();
            } else {
                vNodata.setNoDataBackground();
            }
        } else {
            vNodata.setVisibility(View.GONE);
        }
    }

    private void setData() {
        tvName.setText(dataBean.getTitle());
        // Only exactly 0 hides the count; INVISIBLE keeps its space in the layout.
        if (dataBean.getFavoriteNum() == 0) {
            tvViews.setVisibility(View.INVISIBLE);
        } else {
            tvViews.setVisibility(View.VISIBLE);
            tvViews.setText(CalculateUtils.getPeopleNum(dataBean.getFavoriteNum()) + "人在追");
        }
        String label = "";
        // Labels are joined with single spaces and no trailing space, so ["a","b","c"] gives "a b
        // c" and an empty list gives "".
        for (int i = 0; i < dataBean.getLabels().size(); i++) {
            label += dataBean.getLabels().get(i);
            if (i != dataBean.getLabels().size() - 1) {
                label += " ";
            }
        }
        tvTip.setText(label);
        tvContent.setText(dataBean.getIntro());
        RequestOptions options = new RequestOptions();
        // The image is cropped first and its corners are rounded second, so the rounding applies
        // to the cropped image.
        options.transform(new CenterCrop(), new RoundedCorners(getActivity().getResources().getDimensionPixelSize(R.dimen.dp_8)));
        Glide.with(getActivity())
                .load(dataBean.getCoverPath())
                .apply(options)
                .into(ivRecommend);
        // The same text, colors and icons are set in collect when the featured item is toggled, so
        // change both places together.
        if (dataBean.isFavorite()) {
            tvFavorite.setText("已追");
            tvFavorite.setTextColor(0xff858c9f);
            ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes);
        } else {
            tvFavorite.setText("追剧");
            tvFavorite.setTextColor(0xff444444);
            ivFavorite.setImageResource(R.mipmap.icon_theater_item_episodes_on);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners that initData added; without this, NotifyCenter would keep calling
        // into a destroyed fragment.
        NotifyCenter.instance.removeListen("NTF_CHANGE_FAVORITE", favoriteCallBack);
        NotifyCenter.instance.removeListen("NTF_REFRESH", refreshCallBack);
    }

    @Override
    protected int setCreateView() {
        // Layout that BaseFragment inflates for this fragment and that initView looks the views up
        // in.
        return R.layout.fragment_theater_home;
    }
}
